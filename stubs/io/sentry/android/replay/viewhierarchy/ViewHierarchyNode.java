// Stand-in for Sentry's ViewHierarchyNode (io.sentry.android.replay.viewhierarchy): a view-hierarchy node (only its type is used).
package io.sentry.android.replay.viewhierarchy;

public class ViewHierarchyNode {
}
