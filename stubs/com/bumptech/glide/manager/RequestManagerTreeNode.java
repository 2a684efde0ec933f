// Stand-in for Glide (not served here): the RequestManager's place in the fragment tree (no tree kept here).
package com.bumptech.glide.manager;

public interface RequestManagerTreeNode {
}
