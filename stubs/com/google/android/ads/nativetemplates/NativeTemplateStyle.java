// Stand-in for Google's native ad templates com.google.android.ads.nativetemplates.NativeTemplateStyle
// (no ad server; the style carries nothing).
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    private NativeTemplateStyle() {}

    public static class Builder {
        public Builder() {}

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
