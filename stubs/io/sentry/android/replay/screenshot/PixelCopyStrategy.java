// Stand-in for Sentry's PixelCopyStrategy (io.sentry.android.replay.screenshot): its R8-made lambdas keep what they are handed.
package io.sentry.android.replay.screenshot;

import android.view.View;

import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode;

import java.util.List;

public class PixelCopyStrategy {
    public List<?> views;
    public ViewHierarchyNode node;
    public int runs;

    public static void b(PixelCopyStrategy strategy, View view, ViewHierarchyNode node) {
        strategy.node = node;
    }

    public static void c(PixelCopyStrategy strategy) {
        strategy.runs++;
    }

    public static void e(PixelCopyStrategy strategy, View view, List<?> views) {
        strategy.views = views;
    }
}
