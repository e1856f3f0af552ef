/*
 * Builds a complete bottom-up list of the tree when the iterator is constructed, so files changed
 * later do not affect the walk.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Gives every file of the walk with children before their directory, so each delete() in turn
 * succeeds. The tree is listed when the iterator is made.
 */
public final class FileWalkIterator implements Iterator {
    public final ArrayList<File> files = new ArrayList<>();
    public int index;

    public FileWalkIterator(FileWalk walk) {
        add(walk.root);
    }

    private void add(File file) {
        // listFiles returns null for a plain file or a directory that cannot be read, so both end
        // up as leaves.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child);
            }
        }
        // Adding a node after its children recurse gives post-order; for root/a/x the order is x,
        // a, root.
        this.files.add(file);
    }

    @Override
    public boolean hasNext() {
        return this.index < this.files.size();
    }

    @Override
    public Object next() {
        // Calling next past the end throws from ArrayList.get.
        return this.files.get(this.index++);
    }
}
