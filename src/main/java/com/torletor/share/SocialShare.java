package com.torletor.share;

/**
 * Holds the share settings; set getConfig().qqAppId before SocialShareQQUtils.init.
 */
public class SocialShare {
    private static final SocialShare instance = new SocialShare();
    private final Config config = new Config();

    public static SocialShare getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /** App id registered with QQ. */
        public String qqAppId;
    }
}
