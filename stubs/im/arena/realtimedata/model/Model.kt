// Stand-in for the maker's realtime data model, which can't be had here; the in-memory server in ../RealTimeData.kt holds these.
package im.arena.realtimedata.model

import java.io.Serializable

data class Cached(var publisher: Publisher? = null, var eventInfo: EventInfo? = null, var postsList: List<Posts>? = null) : Serializable
data class Publisher(var _id: String? = null, var slug: String? = null, var config: PublisherConfig? = null) : Serializable
data class PublisherConfig(var periodTimeFormat: String? = null) : Serializable

data class EventInfo(
    var key: String? = null, var slug: String? = null, var status: String? = null, var startDate: Long = 0,
    var location: String? = null, var timeTitleColor: String? = null, var pbpSort: String? = null, var pagination: Int? = null,
    var scoreBar: Boolean? = null, var autoScore: Boolean? = null, var statusBar: Boolean? = null, var voting: Boolean? = null,
    var infoTab: Boolean = false, var scoresList: List<Scores>? = null, var officialEvent: OfficialEvent? = null, var sport: Sport? = null,
) : Serializable

data class OfficialEvent(var externalId: String? = null, var competitors: List<Team>? = null) : Serializable
data class Team(
    var id: String? = null, var abbreviation: String? = null, var image: String? = null, var score: Int? = null,
    var startingPlayers: List<Player>? = null,
) : Serializable
data class Player(var name: String? = null, var localizedType: String? = null, var image: String? = null) : Serializable
data class Sport(var id: String? = null, var periods: Periods? = null) : Serializable
data class Periods(var name: String? = null) : Serializable
data class Scores(var matchId: String? = null, var teamA: Team? = null, var teamB: Team? = null) : Serializable

data class Posts(
    var key: String? = null, var createdAt: Long? = null, var priority: Int? = null, var title: String? = null, var text: String? = null,
    var backgroundColor: String? = null, var card: String? = null, var action: Action? = null, var poll: Poll? = null,
    var prediction: Prediction? = null, var thumbsUp: Int = 0, var thumbsDown: Int = 0, var claps: Int = 0,
    var thumbsUpVoted: Boolean = false, var thumbsDownVoted: Boolean = false,
) : Serializable

data class Action(var period: Int? = null, var time: Int? = null, var timeSec: Int? = null, var matchTime: Int? = null, var type: ActionType? = null) : Serializable
data class ActionType(var icon: String? = null) : Serializable
data class Poll(var question: String? = null, var options: HashMap<String, Option>? = null, var indexVote: Int? = null) : Serializable
data class Option(var title: String? = null, var total: Int = 0) : Serializable
data class Prediction(var competitors: List<Team>? = null) : Serializable
data class Reactions(var itemId: String? = null, var reaction: String? = null, var userId: String? = null) : Serializable
data class Votes(var userVote: String? = null, var stats: Stats? = null) : Serializable
data class Stats(var total: Int? = null, var player1: PlayerStats? = null, var player2: PlayerStats? = null) : Serializable
data class PlayerStats(var count: Int? = null, var percentage: Float? = null) : Serializable

enum class OrderBy(val value: String) {
    NEWEST("desc"), OLDEST("asc");
    companion object { fun normalize(value: String?) = if (value == NEWEST.value) NEWEST else OLDEST }
}

enum class EventInfoStatus(val value: String) {
    DONE("done"), LIVE("live"), UPCOMING("upcoming"), UNKNOWN("unknown");
    companion object { fun normalize(value: String?) = entries.firstOrNull { it.value == value } ?: UNKNOWN }
}

enum class PostsType(val type: Int) {
    BASIC_CARD(0), POLL_CARD(1), PREDICTION_CARD(2);
    companion object {
        fun normalize(post: Posts?) = when {
            post?.poll != null -> POLL_CARD
            post?.prediction != null -> PREDICTION_CARD
            else -> BASIC_CARD
        }
    }
}

enum class PlayerVote(val status: String) {
    PLAYER_A("player_a"), PLAYER_B("player_b");
    companion object { fun safeValueOf(status: String?) = entries.firstOrNull { it.status == status } }
}
