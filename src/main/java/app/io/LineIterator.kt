/*
 * Iterates the lines of reader.source, which must be a BufferedReader. hasNext reads one line
 * ahead and keeps it, so repeated hasNext calls never consume extra lines.
 */
package app.io

import java.io.BufferedReader
import java.util.NoSuchElementException

class LineIterator(val reader: SequenceIterable) : Iterator<String> {

    var nextLine: String? = null
    /**
     * Set on the first null from readLine so later calls stop reading the reader.
     */
    var endOfStream = false

    override fun hasNext(): Boolean {
        if (nextLine == null && !endOfStream) {
            nextLine = (reader.source as BufferedReader).readLine()
            if (nextLine == null) {
                endOfStream = true
            }
        }
        return nextLine != null
    }

    override fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }

        val current = nextLine
        nextLine = null // força próxima leitura

        return current!!
    }
}
