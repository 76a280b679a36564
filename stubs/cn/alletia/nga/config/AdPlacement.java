// Stand-in for the NGA ad SDK (an ad service that can't be had here).
package cn.alletia.nga.config;

public class AdPlacement {
    private final String codeId;

    private AdPlacement(Builder builder) {
        codeId = builder.codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** The stand-in plays in any orientation. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdPlacement build() {
            return new AdPlacement(this);
        }
    }
}
