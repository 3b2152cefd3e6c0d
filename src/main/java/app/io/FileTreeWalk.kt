package app.io

import java.io.File
import java.io.IOException
import java.util.ArrayDeque

/**
 * Walks the file tree that starts at [start] and returns its files and directories
 * in the order given by [direction].
 *
 * @property start The file or directory to start the walk from.
 * @property direction The walk direction, either [WalkDirection.TOP_DOWN]
 *  or [WalkDirection.BOTTOM_UP].
 * @property onEnter A function that is called on entering a directory.
 *  If this function returns false, the directory is skipped.
 * @property onLeave A function that is called on leaving a directory.
 * @property onFail A function that is called if the files of a directory can't be listed.
 * @property maxDepth The maximum depth of recursion. Defaults to [Int.MAX_VALUE].
 */
internal class FileTreeWalk private constructor(
    private val start: File,
    private val direction: WalkDirection = WalkDirection.TOP_DOWN,
    private val onEnter: kotlin.Function1<File, Boolean>?,
    private val onLeave: kotlin.Function1<File, Unit>?,
    private val onFail: kotlin.Function2<File, IOException, Unit>?,
    private val maxDepth: Int = Int.MAX_VALUE,
) : Sequence<File> {

    /**
     * No callbacks are set, so every directory is entered and listing failures are silently
     * skipped.
     */
    constructor(start: File, direction: WalkDirection) : this(start, direction, null, null, null)

    /**
     * Each call builds a new iterator with its own stack, so the sequence can be walked more than
     * once.
     */
    override fun iterator(): Iterator<File> = WalkIterator()

    /**
     * Visits files beginning from a given [root] file, one file per call of [next].
     */
    private abstract class WalkNode(val root: File) {
        /**
         * Returns the next [File] to visit, or null when there is none left.
         */
        abstract fun next(): File?
    }

    /**
     * Base class of the [WalkNode]s that walk through a directory.
     */
    private abstract class DirectoryState(rootDir: File) : WalkNode(rootDir)

    /**
     * Internal implementation of file tree walking.
     *
     * Contains a stack with all unprocessed directories.
     * Each directory entered is pushed on the stack, generating its own [WalkNode] and receiving
     * [next] calls until returns null.
     */
    private inner class WalkIterator : AbstractIterator<File>() {

        /**
         * Stack state of the current walk.
         * The walk returns to an outer state when all inner files pushed on [state]
         * were walked.
         */
        private val state: ArrayDeque<WalkNode> = ArrayDeque<WalkNode>().apply {
            if (start.isDirectory) {
                push(directoryState(start))
            } else if (start.isFile) {
                push(FileNode(start))
            } else {
                // A start that is neither a directory nor a file, such as a missing path, yields
                // an empty walk.
                done()
            }
        }

        /**
         * Creates a proper [DirectoryState] instance depending
         * on [direction] for walk on a particular [rootDir].
         */
        private fun directoryState(rootDir: File): DirectoryState =
            when (direction) {
                WalkDirection.TOP_DOWN -> TopDownDirectoryState(rootDir)
                WalkDirection.BOTTOM_UP -> BottomUpDirectoryState(rootDir)
            }

        /**
         * Gets the next unvisited [File], descending into directories
         * until [maxDepth] is reached.
         */
        private fun gotoNext(): File? {
            while (true) {
                val topState = state.peek()
                    ?: return null // there is nothing left in the stack to traverse

                // A null from the top node means that node is exhausted, so it is popped and its
                // parent resumes.
                val file = topState.next()
                if (file == null) {
                    // pop states that are completely walked through
                    state.pop()
                    continue
                }

                // if we are not walking in depth all DirectoryState logic can be skipped
                if (file == topState.root
                    || !file.isDirectory
                    || state.size >= maxDepth
                ) {
                    // A directory node returns its own root, so pushing it again would loop
                    // forever. Directories at depth maxDepth are returned but not entered. With
                    // maxDepth 1, the start's children come back but their contents do not.
                    return file
                }

                // The new node returns this directory itself on a later pass: first when top-down,
                // last when bottom-up.
                state.push(directoryState(file))
            }
        }

        override fun computeNext() {
            val next = gotoNext()
            if (next != null) {
                setNext(next)
            } else {
                done()
            }
        }

        /**
         * [WalkNode] for the [WalkDirection.TOP_DOWN].
         */
        private inner class TopDownDirectoryState(rootDir: File) : DirectoryState(rootDir) {

            /**
             * Fields are set lazily, so the directory is listed only after its root has been
             * returned.
             */
            private var rootVisited = false
            private var fileList: Array<File>? = null
            private var fileIndex = 0

            /**
             * First [root] is visited, then
             * files and directories inside [root]
             */
            override fun next(): File? {
                // A rejected root leaves rootVisited false and returns null, so the node is
                // popped. Neither the directory, its contents, nor onLeave is seen.
                if (!rootVisited) {
                    // the root is skipped when onEnter rejects it
                    return if (onEnter?.invoke(root) == false) {
                        null
                    } else {
                        rootVisited = true
                        root
                    }
                }

                // Once every listed entry has been returned, onLeave fires and the node finishes.
                fileList?.also { innerList ->
                    if (fileIndex >= innerList.size) {
                        onLeave?.invoke(root)
                        return null
                    }
                }

                // list the directory on the first call after the root
                if (fileList == null) {
                    // listFiles gives null when the directory cannot be read.
                    fileList = root.listFiles()
                    if (fileList == null) {
                        onFail?.invoke(root, FileWalkException(root, message = "Cannot list files in a directory"))
                    }
                    // A failed or empty listing still calls onLeave, after onFail for the failure.
                    if (fileList == null || fileList!!.isEmpty()) {
                        onLeave?.invoke(root)
                        return null
                    }
                }

                // Entries come back in listFiles order, one per call.
                return fileList!![fileIndex++]
            }
        }

        /**
         * [WalkNode] for the [WalkDirection.BOTTOM_UP]
         */
        private inner class BottomUpDirectoryState(rootDir: File) :
            DirectoryState(rootDir) {

            private var rootVisited = false
            private var fileList: Array<File>? = null
            private var fileIndex = 0
            private var failed = false

            /**
             * Files and directories inside [root], then
             * [root] is visited as last
             */
            override fun next(): File? {
                // failed stops a second listing attempt, and a second onEnter call, after a failed
                // listing leaves fileList null.
                if (!failed && fileList == null) {
                    if (onEnter?.invoke(root) == false) {
                        // As in the top-down walk, a rejected directory yields nothing and gets no
                        // onLeave.
                        return null
                    }

                    fileList = root.listFiles()
                    if (fileList == null) {
                        onFail?.invoke(root, FileWalkException(root, message = "Cannot list files in a directory"))
                        // After a failure the root is still returned, then onLeave is called.
                        failed = true
                    }
                }

                // files are not exhausted, visit them one by one
                val files = fileList
                if (files != null && fileIndex < files.size) {
                    return files[fileIndex++]
                }

                // visit root as last
                if (!rootVisited) {
                    rootVisited = true
                    // The root comes only after all its entries and any nested directories pushed
                    // for them.
                    return root
                }

                onLeave?.invoke(root)
                return null
            }
        }

        /**
         * [WalkNode] for one single [File].
         */
        private inner class FileNode(rootFile: File) : WalkNode(rootFile) {
            /**
             * Used only when the walk starts at a plain file, which is returned once.
             */
            private var visited = false

            /**
             * On first visit returns [root] file, then stops.
             */
            override fun next(): File? {
                return if (visited) null
                else {
                    visited = true
                    root
                }
            }
        }
    }
}
