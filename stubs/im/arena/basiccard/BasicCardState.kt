// Stands in for the maker's basic card widget library (only its state enum is used), which can't be had here.
package im.arena.basiccard

enum class BasicCardState(val priority: Int) {
    DEFAULT(0), PINNED(1), SUMMARY(2);

    companion object {
        fun normalize(priority: Int?) = values().firstOrNull { it.priority == priority } ?: DEFAULT
    }
}
