package download

import androidx.recyclerview.widget.GridLayoutManager

class PopularSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {

    // Every seventh cell is an ad slot that spans both columns
    override fun getSpanSize(position: Int): Int {
        // Position 6 gives number 7, so the seventh cell and every seventh after it take both
        // columns; all others take one.
        val number = position + 1
        return if (number % 7 == 0) {
            2
        } else 1

    }
}
