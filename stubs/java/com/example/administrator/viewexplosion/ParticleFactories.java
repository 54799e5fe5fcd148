// Stand-in for the ExplosionField library (com.example.administrator.viewexplosion): the particle
// styles an ExplosionField can be given. The stand-in draws no particles.
package com.example.administrator.viewexplosion;

public class ParticleFactories {

    public static class ExplosionParticleFactory {

        public ExplosionParticleFactory() {
        }
    }
}
