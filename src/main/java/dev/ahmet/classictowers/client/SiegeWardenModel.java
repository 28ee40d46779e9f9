/*
 * Builds and animates the client-side model of the SiegeWarden entity. createBodyLayer describes a
 * mesh with a 128x128 texture: head, body, arms and legs, with core, spine and three rune parts
 * nested under body. The constructor fetches the animated parts back from the baked root by those
 * same names and that same nesting. Each m_6973_ call first runs m_233569_ over every part, then
 * sets poses in a fixed order: head look, walk swing, rune orbit and bobbing, rune flags from the
 * stabilizer count, a charge or sleep pose, and last the attack swing. Later steps override
 * earlier ones that write the same fields, and m_7695_ renders everything through root.
 */
package dev.ahmet.classictowers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ahmet.classictowers.entity.SiegeWarden;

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

public final class SiegeWardenModel extends HierarchicalModel<SiegeWarden> {
public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("classictowers", "siege_warden"), "main");
private final ModelPart root;
private final ModelPart head;
private final ModelPart body;
private final ModelPart core;
private final ModelPart leftArm;
private final ModelPart rightArm;
private final ModelPart leftLeg;
private final ModelPart rightLeg;
private final ModelPart leftRune;
private final ModelPart rightRune;
private final ModelPart crownRune;

/**
 * core, leftRune, rightRune and crownRune are looked up through body rather than root because
 * createBodyLayer defines them as children of body; every name here has to match a name given
 * there.
 */
public SiegeWardenModel(ModelPart root) {
this.root = root;
this.head = root.m_171324_("head");
this.body = root.m_171324_("body");
this.core = body.m_171324_("core");
this.leftRune = body.m_171324_("left_rune");
this.rightRune = body.m_171324_("right_rune");
this.crownRune = body.m_171324_("crown_rune");
this.leftArm = root.m_171324_("left_arm");
this.rightArm = root.m_171324_("right_arm");
this.leftLeg = root.m_171324_("left_leg");
this.rightLeg = root.m_171324_("right_leg");
}

/**
 * Texture size is 128x128. Every cube's texture strip used below must fit inside it.
 */
public static LayerDefinition createBodyLayer() {
    // A cube w wide, h tall and d deep takes a texture strip 2(w+d) wide and d+h tall from its
    // offset. For example, crown_rune at (108, 90), sized 8x2x2, spans u 108 to 128 and v 90 to
    // 94, which reaches the texture's right edge exactly.
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.m_171576_();

    // The head pivot sits 7 units above root. The two side cubes share offset (44, 0) and mirror
    // each other in x around the pivot (-7 to -4 against 4 to 7); the second copy is bracketed by
    // m_171480_ and m_171555_(false).
    PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-6.0F, -9.0F, -5.0F, 12.0F, 10.0F, 10.0F)
            .m_171514_(44, 0).m_171481_(-7.0F, -7.5F, -5.8F, 3.0F, 7.0F, 11.0F)
            .m_171514_(44, 0).m_171480_().m_171481_(4.0F, -7.5F, -5.8F, 3.0F, 7.0F, 11.0F).m_171555_(false)
            .m_171514_(72, 0).m_171481_(-2.5F, -4.5F, -6.4F, 5.0F, 4.0F, 2.0F), PartPose.m_171419_(0.0F, -7.0F, 0.0F));
    // crest is a child of head, so it follows the head's look angles on top of its own fixed -0.18
    // tilt.
    head.m_171599_("crest", CubeListBuilder.m_171558_()
            .m_171514_(88, 0).m_171481_(-2.0F, -7.0F, -2.0F, 4.0F, 8.0F, 4.0F), PartPose.m_171423_(0.0F, -8.0F, 2.0F, -0.18F, 0.0F, 0.0F));

    // The body pivot is 3 units below root; the lower 13x5x8 cube starts at y=9, where the 19-tall
    // main cube spanning -10 to 9 ends.
    PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
            .m_171514_(0, 24).m_171481_(-9.0F, -10.0F, -5.0F, 18.0F, 19.0F, 10.0F)
            .m_171514_(58, 22).m_171481_(-12.5F, -9.0F, -6.0F, 7.0F, 7.0F, 12.0F)
            .m_171514_(58, 22).m_171480_().m_171481_(5.5F, -9.0F, -6.0F, 7.0F, 7.0F, 12.0F).m_171555_(false)
            .m_171514_(0, 55).m_171481_(-6.5F, 9.0F, -4.0F, 13.0F, 5.0F, 8.0F), PartPose.m_171419_(0.0F, 3.0F, 0.0F));
    body.m_171599_("core", CubeListBuilder.m_171558_()
            .m_171514_(96, 44).m_171481_(-4.0F, -4.0F, -1.0F, 8.0F, 8.0F, 2.0F)
            .m_171514_(100, 56).m_171481_(-2.0F, -2.0F, -1.8F, 4.0F, 4.0F, 1.0F), PartPose.m_171419_(0.0F, -2.0F, -5.0F));
    body.m_171599_("spine", CubeListBuilder.m_171558_()
            .m_171514_(88, 16).m_171481_(-3.0F, -8.0F, 0.0F, 6.0F, 16.0F, 5.0F), PartPose.m_171419_(0.0F, -1.0F, 4.0F));
    // The runes sit 13 units either side of the body pivot with mirrored ±0.22 angles and a
    // CubeDeformation of -0.12; m_6973_ rewrites their y position and one angle field on every
    // call.
    body.m_171599_("left_rune", CubeListBuilder.m_171558_()
            .m_171514_(112, 64).m_171488_(-1.5F, -6.0F, -1.5F, 3.0F, 12.0F, 3.0F, new CubeDeformation(-0.12F)), PartPose.m_171423_(13.0F, -2.0F, 1.0F, 0.0F, 0.0F, 0.22F));
    body.m_171599_("right_rune", CubeListBuilder.m_171558_()
            .m_171514_(112, 64).m_171488_(-1.5F, -6.0F, -1.5F, 3.0F, 12.0F, 3.0F, new CubeDeformation(-0.12F)), PartPose.m_171423_(-13.0F, -2.0F, 1.0F, 0.0F, 0.0F, -0.22F));
    body.m_171599_("crown_rune", CubeListBuilder.m_171558_()
            .m_171514_(108, 90).m_171481_(-4.0F, -1.0F, -1.0F, 8.0F, 2.0F, 2.0F), PartPose.m_171419_(0.0F, -13.0F, 2.0F));

    root.m_171599_("right_arm", CubeListBuilder.m_171558_()
            .m_171514_(0, 72).m_171481_(-8.0F, -3.0F, -4.0F, 9.0F, 22.0F, 8.0F)
            .m_171514_(72, 72).m_171481_(-9.0F, 13.0F, -5.0F, 11.0F, 8.0F, 10.0F), PartPose.m_171419_(-10.0F, -3.0F, 0.0F));
    root.m_171599_("left_arm", CubeListBuilder.m_171558_()
            .m_171514_(0, 72).m_171480_().m_171481_(-1.0F, -3.0F, -4.0F, 9.0F, 22.0F, 8.0F).m_171555_(false)
            .m_171514_(72, 72).m_171480_().m_171481_(-2.0F, 13.0F, -5.0F, 11.0F, 8.0F, 10.0F).m_171555_(false), PartPose.m_171419_(10.0F, -3.0F, 0.0F));
    // The legs pivot at y=10, at the top edge of their cubes, so the walk angle set in m_6973_
    // turns each leg about that top edge.
    root.m_171599_("right_leg", CubeListBuilder.m_171558_()
            .m_171514_(36, 72).m_171481_(-3.5F, 0.0F, -3.5F, 7.0F, 14.0F, 7.0F)
            .m_171514_(36, 94).m_171481_(-4.5F, 10.0F, -5.0F, 9.0F, 5.0F, 10.0F), PartPose.m_171419_(-4.5F, 10.0F, 0.0F));
    root.m_171599_("left_leg", CubeListBuilder.m_171558_()
            .m_171514_(36, 72).m_171480_().m_171481_(-3.5F, 0.0F, -3.5F, 7.0F, 14.0F, 7.0F).m_171555_(false)
            .m_171514_(36, 94).m_171480_().m_171481_(-4.5F, 10.0F, -5.0F, 9.0F, 5.0F, 10.0F).m_171555_(false), PartPose.m_171419_(4.5F, 10.0F, 0.0F));

    return LayerDefinition.m_171565_(mesh, 128, 128);
}

public ModelPart m_142109_() {
return root;
}

@Override
public void m_6973_(SiegeWarden warden, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
// Runs m_233569_ on every part from root.m_171331_ before any field is written, so every
// assignment below takes effect after it.
this.root.m_171331_().forEach(ModelPart::m_233569_);

// Yaw and pitch arrive in degrees and are converted to radians; for example, 90 degrees becomes
// about 1.571.
head.f_104204_ = netHeadYaw * ((float)Math.PI / 180.0F);
head.f_104203_ = headPitch * ((float)Math.PI / 180.0F);

// walk is m_14089_(limbSwing * 0.56) scaled by 0.72 and by limbSwingAmount, so it is 0 whenever
// limbSwingAmount is 0. The legs take opposite signs, and each arm swings at 0.55 of walk with the
// sign opposite to its own side's leg.
float walk = Mth.m_14089_(limbSwing * 0.56F) * 0.72F * limbSwingAmount;
rightLeg.f_104203_ = walk;
leftLeg.f_104203_ = -walk;
rightArm.f_104203_ = -walk * 0.55F;
leftArm.f_104203_ = walk * 0.55F;

// Overdrive doubles the spin rate: at ageInTicks 100, orbit is 11 instead of 5.5. The two side
// runes turn in opposite directions, and the crown turns at 0.7 of the rate.
float orbit = ageInTicks * (warden.isOverdrive() ? 0.11F : 0.055F);
leftRune.f_104204_ = orbit;
rightRune.f_104204_ = -orbit;
// Both runes bob by 1.2 around y=-2; adding π to the right rune's argument puts it half a cycle
// out of phase with the left rune.
leftRune.f_104201_ = -2.0F + Mth.m_14031_(ageInTicks * 0.12F) * 1.2F;
rightRune.f_104201_ = -2.0F + Mth.m_14031_(ageInTicks * 0.12F + (float) Math.PI) * 1.2F;
crownRune.f_104204_ = -orbit * 0.7F;
core.f_104205_ = Mth.m_14031_(ageInTicks * 0.13F) * 0.08F;

// The rune flags follow the intact-stabilizer count: 0 sets all three false, 2 sets left and right
// true and crown false, and 3 or more sets all three true.
int stabilizers = warden.getIntactStabilizers();
leftRune.f_104207_ = stabilizers >= 1;
rightRune.f_104207_ = stabilizers >= 2;
crownRune.f_104207_ = stabilizers >= 3;

// The charge pose is tested before the sleep pose, so it wins when both apply. charge takes the
// larger of the two progress values: with progress 1.0, both arms go to -1.15 - 0.55 = -1.70, and
// the rune and core angles become multiples of orbit instead of the values set above.
if (warden.getSiegeCastState() == 1 || warden.getSeekerBeamPhase() == 1) {
float charge = Math.max(warden.getSiegeCastProgress(), warden.getSeekerBeamChargeProgress());
leftArm.f_104203_ = -1.15F - charge * 0.55F;
rightArm.f_104203_ = -1.15F - charge * 0.55F;
leftRune.f_104204_ = orbit * 3.0F;
rightRune.f_104204_ = -orbit * 3.0F;
crownRune.f_104203_ = orbit * 2.0F;
core.f_104205_ = orbit * 2.5F;
} else if (!warden.isAwake()) {
// When asleep and not charging, head pitch gains 0.18 on top of headPitch, and both runes are
// pinned at y=1, replacing the bobbing values.
head.f_104203_ += 0.18F;
leftRune.f_104201_ = 1.0F;
rightRune.f_104201_ = 1.0F;
}
// The attack swing runs last, so while m_28874_ is positive it overrides the walk and charge arm
// angles. triangleWave(10, 10) = 1 gives -2.15 + 1.55 = -0.60, and triangleWave(5, 10) = -1 gives
// -3.70.
int attackTicks = warden.m_28874_();
if (attackTicks > 0) {
float strike = triangleWave(attackTicks, 10.0F);
rightArm.f_104203_ = -2.15F + 1.55F * strike;
leftArm.f_104203_ = -2.15F + 1.55F * strike;
}

}

/**
 * Maps value onto a triangle running between -1 and 1 over the given period. With period 10 and
 * value 8: phase is |8 - 5| = 3, and the result is (3 - 2.5) / 2.5 = 0.2. A negative value leaves
 * a negative remainder; for example, -3 gives (8 - 2.5) / 2.5 = 2.2.
 */
private static float triangleWave(float value, float period) {
float phase = Math.abs(value % period - period * 0.5F);
return (phase - period * 0.25F) / (period * 0.25F);
}

/**
 * Draws the whole part tree through root, which takes in the nested core, spine, crest and rune
 * parts.
 */
@Override
public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
this.root.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
}
}
