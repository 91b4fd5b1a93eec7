// Stand-in for Minecraft's client (net.minecraft.client.particle): a particle drawn as one camera-facing quad; the quad goes to a consumer that draws nothing.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Quaternion;
import com.mojang.math.Vector3f;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public abstract class SingleQuadParticle extends Particle {
    /** quadSize */
    protected float f_107663_ = 0.1F * (this.f_107223_.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** render: one quad around the interpolated position, turned to the camera and rolled. */
    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 cam = camera.m_90583_();
        float x = (float) (Mth.m_14139_(partialTicks, f_107209_, f_107212_) - cam.f_82479_);
        float y = (float) (Mth.m_14139_(partialTicks, f_107210_, f_107213_) - cam.f_82480_);
        float z = (float) (Mth.m_14139_(partialTicks, f_107211_, f_107214_) - cam.f_82481_);
        Quaternion rotation;
        if (f_107231_ == 0.0F) {
            rotation = camera.m_90591_();
        } else {
            rotation = new Quaternion(camera.m_90591_());
            rotation.m_80148_(Vector3f.f_122227_.m_122270_(Mth.m_14179_(partialTicks, f_107204_, f_107231_)));
        }
        Vector3f[] corners = {
            new Vector3f(-1.0F, -1.0F, 0.0F), new Vector3f(-1.0F, 1.0F, 0.0F),
            new Vector3f(1.0F, 1.0F, 0.0F), new Vector3f(1.0F, -1.0F, 0.0F)
        };
        float size = m_5902_(partialTicks);
        for (Vector3f corner : corners) {
            corner.m_122251_(rotation);
            corner.m_122261_(size);
            corner.m_122253_(new Vector3f(x, y, z));
        }
        float u0 = m_5970_();
        float u1 = m_5952_();
        float v0 = m_5951_();
        float v1 = m_5950_();
        int light = m_6355_(partialTicks);
        float[][] uv = {{u1, v1}, {u1, v0}, {u0, v0}, {u0, v1}};
        for (int i = 0; i < 4; i++) {
            consumer.m_5483_(corners[i].m_122239_(), corners[i].m_122260_(), corners[i].m_122269_())
                    .m_7421_(uv[i][0], uv[i][1])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_)
                    .m_85969_(light);
            consumer.m_5752_();
        }
    }

    /** getQuadSize */
    public float m_5902_(float partialTicks) {
        return f_107663_;
    }

    /** getU0, getU1, getV0, getV1 */
    protected abstract float m_5970_();

    protected abstract float m_5952_();

    protected abstract float m_5951_();

    protected abstract float m_5950_();
}
