// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not the real library; ads are a
// service that is not rebuilt): an ad request, built by AdSlot.Builder; only its code id is
// kept (the "no ad" answer names it), the accepted sizes are not.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    final String codeId;

    private AdSlot(Builder b) {
        codeId = b.codeId;
    }

    public static final class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
