// Stands in for the maker's live score card widget, which can't be had here: score and votes as
// text plus two vote buttons whose clicks go to the listener (no photos: nothing is fetched).
package com.arena.livescorecard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.roundToInt

class SimpleLiveScoreCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private class Team {
        var id: String? = null; var abbreviation: String? = null; var score: Int? = null
        var percentage: Float? = null; var count: Int? = null; var voted = false
        val name get() = abbreviation ?: id.orEmpty()
        val votes get() = "$name ${(percentage ?: 0f).roundToInt()}% (${count ?: 0})"
    }

    private val a = Team()
    private val b = Team()
    private var enableVote: Boolean? = null
    private var totalVote: Int? = null
    private var listener: OnClickListener? = null
    private val score = AppCompatTextView(context).apply { id = R.id.simple_livescore_card_text_view_score }
    private val votes = AppCompatTextView(context).apply { id = R.id.simple_livescore_card_text_view_votes }
    private val buttonA = button(R.id.simple_livescore_card_button_vote_team_a)
    private val buttonB = button(R.id.simple_livescore_card_button_vote_team_b)

    init {
        orientation = VERTICAL
        listOf(score, votes, buttonA, buttonB).forEach { addView(it) }
    }

    private fun button(id: Int) = AppCompatButton(context).also {
        it.id = id
        it.setOnClickListener { view -> listener?.onClick(view) }
    }

    fun teamAId(v: String?) = apply { a.id = v }
    fun teamAPhoto(v: String?) = this
    fun teamAAbbreviation(v: String?) = apply { a.abbreviation = v }
    fun teamAScore(v: Int?) = apply { a.score = v }
    fun teamAPercentage(v: Float?) = apply { a.percentage = v }
    fun teamACount(v: Int?) = apply { a.count = v }
    fun teamAVoted(v: Boolean) = apply { a.voted = v }
    fun teamBId(v: String?) = apply { b.id = v }
    fun teamBPhoto(v: String?) = this
    fun teamBAbbreviation(v: String?) = apply { b.abbreviation = v }
    fun teamBScore(v: Int?) = apply { b.score = v }
    fun teamBPercentage(v: Float?) = apply { b.percentage = v }
    fun teamBCount(v: Int?) = apply { b.count = v }
    fun teamBVoted(v: Boolean) = apply { b.voted = v }
    fun enableVote(v: Boolean?) = apply { enableVote = v }
    fun totalVote(v: Int?) = apply { totalVote = v }
    fun click(listener: OnClickListener?) = apply { this.listener = listener }

    fun build() {
        val middle = if (a.score == null && b.score == null) "vs" else "${a.score ?: 0} - ${b.score ?: 0}"
        score.text = "${a.name} $middle ${b.name}"
        val voted = if (a.voted) a else if (b.voted) b else null
        votes.text = listOfNotNull(a.votes, b.votes, "${totalVote ?: 0} votes", voted?.let { "voted ${it.name}" })
            .joinToString(" · ")
        for ((button, team) in listOf(buttonA to a, buttonB to b)) {
            button.text = "Vote ${team.name}"
            button.isEnabled = enableVote == true
            button.isSelected = team.voted
        }
    }
}
