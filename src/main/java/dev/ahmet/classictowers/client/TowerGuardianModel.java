/*
 * Builds and animates the client-side model used for TowerGuardian and, through the type parameter
 * T, its subtypes. createBodyLayer describes a mesh with a 128x128 texture in which core,
 * back_buttress and two rune parts hang under body and left_horn hangs under head. The constructor
 * fetches the animated parts back by those names and that nesting. m_6973_ first runs m_233569_
 * over every part, then sets head look and walk swing, then either a sleep pose or an idle sway
 * that overdrive adds to, and last an attack swing on the arms; m_7695_ renders from root.
 */
package dev.ahmet.classictowers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ahmet.classictowers.entity.TowerGuardian;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class TowerGuardianModel<T extends TowerGuardian> extends HierarchicalModel<T> {
public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("classictowers", "tower_guardian"), "main");
private final ModelPart root;
private final ModelPart head;
private final ModelPart body;
private final ModelPart core;
private final ModelPart leftRune;
private final ModelPart rightRune;
private final ModelPart leftArm;
private final ModelPart rightArm;
private final ModelPart leftLeg;
private final ModelPart rightLeg;

/**
 * core and the two runes are fetched through body because createBodyLayer defines them as its
 * children; each name has to match the one given there.
 */
public TowerGuardianModel(ModelPart root) {
this.root = root;
this.head = root.m_171324_("head");
this.body = root.m_171324_("body");
this.core = body.m_171324_("core");
this.leftRune = body.m_171324_("left_rune");
this.rightRune = body.m_171324_("right_rune");
this.leftArm = root.m_171324_("left_arm");
this.rightArm = root.m_171324_("right_arm");
this.leftLeg = root.m_171324_("left_leg");
this.rightLeg = root.m_171324_("right_leg");
}

public static LayerDefinition createBodyLayer() {
    // A cube w wide, h tall and d deep takes a texture strip 2(w+d) by d+h from its offset. For
    // example, the 14x9x12 head cube at (0, 0) covers u 0 to 52 and v 0 to 21, which is why the
    // next head cube starts at u 52.
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.m_171576_();

    // The head pivot sits 7 units above root; the two 4x3x4 cubes at x -7.8 and 3.8 reuse offset
    // (52, 0) with no m_171480_ call.
    PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-7.0F, -8.0F, -6.0F, 14.0F, 9.0F, 12.0F)
            .m_171514_(52, 0).m_171481_(-7.8F, -9.5F, -6.8F, 4.0F, 3.0F, 4.0F)
            .m_171514_(52, 0).m_171481_(3.8F, -9.5F, -6.8F, 4.0F, 3.0F, 4.0F)
            .m_171514_(52, 8).m_171481_(-2.0F, -9.0F, -6.5F, 4.0F, 2.0F, 3.0F)
            .m_171514_(68, 0).m_171481_(-2.0F, -3.0F, -7.0F, 4.0F, 3.0F, 2.0F), PartPose.m_171419_(0.0F, -7.0F, 0.0F));
    head.m_171599_("left_horn", CubeListBuilder.m_171558_()
            .m_171514_(80, 0).m_171481_(-2.0F, -5.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.m_171423_(7.0F, -5.0F, 1.0F, 0.0F, 0.0F, -0.22F));

    // The body pivot is 2 units below root. The shoulder cubes differ between sides: 7x6x11 at
    // negative x and 6x5x10 at positive x.
    PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
            .m_171514_(0, 44).m_171481_(-9.0F, -9.0F, -5.0F, 18.0F, 14.0F, 10.0F)
            .m_171514_(64, 14).m_171481_(-11.5F, -8.5F, -5.5F, 7.0F, 6.0F, 11.0F)
            .m_171514_(64, 32).m_171481_(5.0F, -7.5F, -5.0F, 6.0F, 5.0F, 10.0F)
            .m_171514_(96, 0).m_171481_(-8.0F, -11.0F, -4.5F, 4.0F, 3.0F, 5.0F)
            .m_171514_(96, 0).m_171481_(4.0F, -10.0F, -4.5F, 4.0F, 2.0F, 5.0F)
            .m_171514_(56, 44).m_171481_(-6.0F, 5.0F, -4.0F, 12.0F, 6.0F, 8.0F), PartPose.m_171419_(0.0F, 2.0F, 0.0F));
    body.m_171599_("core", CubeListBuilder.m_171558_()
            .m_171514_(96, 48).m_171481_(-3.0F, -3.0F, -1.0F, 6.0F, 6.0F, 2.0F)
            .m_171514_(96, 58).m_171481_(-1.5F, -1.5F, -1.6F, 3.0F, 3.0F, 1.0F), PartPose.m_171419_(0.0F, -2.0F, -5.0F));
    body.m_171599_("back_buttress", CubeListBuilder.m_171558_()
            .m_171514_(100, 16).m_171481_(-4.0F, -7.0F, 0.0F, 8.0F, 12.0F, 4.0F), PartPose.m_171419_(0.0F, 0.0F, 4.0F));
    // The runes sit 10.5 units either side of the body pivot with mirrored ±0.18 angles; m_6973_
    // adds its sway to the runes' f_104205_ values rather than replacing them.
    body.m_171599_("left_rune", CubeListBuilder.m_171558_()
            .m_171514_(96, 48).m_171488_(-1.0F, -5.0F, -1.0F, 2.0F, 10.0F, 2.0F, new CubeDeformation(-0.15F)), PartPose.m_171423_(10.5F, -1.5F, 0.0F, 0.0F, 0.0F, 0.18F));
    body.m_171599_("right_rune", CubeListBuilder.m_171558_()
            .m_171514_(96, 48).m_171488_(-1.0F, -5.0F, -1.0F, 2.0F, 10.0F, 2.0F, new CubeDeformation(-0.15F)), PartPose.m_171423_(-10.5F, -1.5F, 0.0F, 0.0F, 0.0F, -0.18F));

    root.m_171599_("right_arm", CubeListBuilder.m_171558_()
            .m_171514_(0, 80).m_171481_(-7.0F, -2.0F, -4.0F, 8.0F, 19.0F, 8.0F)
            .m_171514_(88, 66).m_171481_(-8.0F, 12.0F, -5.0F, 10.0F, 7.0F, 10.0F), PartPose.m_171419_(-10.0F, -3.0F, 0.0F));
    root.m_171599_("left_arm", CubeListBuilder.m_171558_()
            .m_171514_(0, 80).m_171480_().m_171481_(-1.0F, -2.0F, -4.0F, 8.0F, 19.0F, 8.0F).m_171555_(false)
            .m_171514_(88, 66).m_171480_().m_171481_(-2.0F, 12.0F, -5.0F, 10.0F, 7.0F, 10.0F).m_171555_(false), PartPose.m_171419_(10.0F, -3.0F, 0.0F));
    // The legs pivot at y=12, at the top of their 12-tall cubes, and the 8x4x9 foot cubes start at
    // y=9 inside the leg.
    root.m_171599_("right_leg", CubeListBuilder.m_171558_()
            .m_171514_(32, 80).m_171481_(-3.0F, 0.0F, -3.0F, 6.0F, 12.0F, 6.0F)
            .m_171514_(56, 82).m_171481_(-4.0F, 9.0F, -5.0F, 8.0F, 4.0F, 9.0F), PartPose.m_171419_(-4.0F, 12.0F, 0.0F));
    root.m_171599_("left_leg", CubeListBuilder.m_171558_()
            .m_171514_(32, 80).m_171480_().m_171481_(-3.0F, 0.0F, -3.0F, 6.0F, 12.0F, 6.0F).m_171555_(false)
            .m_171514_(56, 82).m_171480_().m_171481_(-4.0F, 9.0F, -5.0F, 8.0F, 4.0F, 9.0F).m_171555_(false), PartPose.m_171419_(4.0F, 12.0F, 0.0F));

    return LayerDefinition.m_171565_(mesh, 128, 128);
}

public ModelPart m_142109_() {
return root;
}

@Override
public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
// Runs m_233569_ on every part before any field is written; the rune f_104205_ values and
// body.f_104200_ read below are the values this step leaves.
m_142109_().m_171331_().forEach(ModelPart::m_233569_);

head.f_104204_ = netHeadYaw * ((float)Math.PI / 180.0F);
head.f_104203_ = headPitch * ((float)Math.PI / 180.0F);

// walk is m_14089_(limbSwing * 0.62) scaled by 0.85 and by limbSwingAmount, with larger factors
// than SiegeWardenModel's 0.56 and 0.72; each arm follows at 0.65 of walk, opposite in sign to its
// own side's leg.
float walk = Mth.m_14089_(limbSwing * 0.62F) * 0.85F * limbSwingAmount;
rightLeg.f_104203_ = walk;
leftLeg.f_104203_ = -walk;
rightArm.f_104203_ = -walk * 0.65F;
leftArm.f_104203_ = walk * 0.65F;

// Asleep: head pitch gains 0.16 over headPitch and the arms get opposite ±0.08 values in
// f_104205_; none of the idle or overdrive motion runs.
if (!entity.isAwake()) {
head.f_104203_ += 0.16F;
rightArm.f_104205_ = 0.08F;
leftArm.f_104205_ = -0.08F;
} else {
// Awake: the body's f_104203_ sway is scaled by 0.035 and the core's by 0.04, and the runes add
// equal and opposite offsets, scaled by 0.08, to their f_104205_ values.
float idle = Mth.m_14031_(ageInTicks * 0.08F) * 0.035F;
body.f_104203_ = idle;
core.f_104205_ = Mth.m_14031_(ageInTicks * 0.12F) * 0.04F;
leftRune.f_104205_ = leftRune.f_104205_ + Mth.m_14031_(ageInTicks * 0.09F) * 0.08F;
rightRune.f_104205_ = rightRune.f_104205_ - Mth.m_14031_(ageInTicks * 0.09F) * 0.08F;
// Overdrive applies only while awake. core.f_104205_ gains ageInTicks * 0.08, which grows with age
// instead of oscillating (8 at ageInTicks 100), while the runes spin in opposite directions at
// 0.06 per tick.
if (entity.isOverdrive()) {
float surge = Mth.m_14031_(ageInTicks * 0.7F) * 0.025F;
body.f_104200_ = body.f_104200_ + surge;
head.f_104205_ = Mth.m_14031_(ageInTicks * 0.45F) * 0.025F;
core.f_104205_ = core.f_104205_ + ageInTicks * 0.08F;
leftRune.f_104204_ = ageInTicks * 0.06F;
rightRune.f_104204_ = -ageInTicks * 0.06F;
}
}
// Runs after both branches, so a positive m_28874_ overrides the walk values in both arms'
// f_104203_. triangleWave(10, 10) = 1 gives -0.5, and triangleWave(5, 10) = -1 gives -3.5.
int attackTicks = entity.m_28874_();
if (attackTicks > 0) {
float strike = triangleWave(attackTicks, 10.0F);
rightArm.f_104203_ = -2.0F + 1.5F * strike;
leftArm.f_104203_ = -2.0F + 1.5F * strike;
}

}

/**
 * Uses the same triangle mapping as SiegeWardenModel. With period 10 and value 3: phase is |3 - 5|
 * = 2, and the result is (2 - 2.5) / 2.5 = -0.2. Any non-negative value gives a result between -1
 * and 1.
 */
private static float triangleWave(float value, float period) {
float phase = Math.abs(value % period - period * 0.5F);
return (phase - period * 0.25F) / (period * 0.25F);
}

/**
 * Renders the whole part tree from root, including the nested core, buttress, horn and rune parts.
 */
@Override
public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
this.root.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
}
}
