/*
 * Exposes one permission name string as a constant in a nested static class.
 */
package cn.jalmetia.client7_407;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.jalmetia.clientcn.jalmetia.client7_407.permission.JPUSH_MESSAGE";
    }
}
