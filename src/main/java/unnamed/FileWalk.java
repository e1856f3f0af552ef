/*
 * Holds the root file that FileWalkIterator expands into a list.
 */
package unnamed;

import java.io.File;

/**
 * A file tree to walk bottom-up with FileWalkIterator.
 */
public final class FileWalk {
    public final File root;

    public FileWalk(File root) {
        this.root = root;
    }
}
