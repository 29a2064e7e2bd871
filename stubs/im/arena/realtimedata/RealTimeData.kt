// Stand-in for the maker's realtime data client and backend, which can't be had here: a small server
// holding the events, votes and reactions in memory, loaded from a JSON file by configure().
package im.arena.realtimedata

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import im.arena.commons.LogLevel
import im.arena.realtimedata.Server.answer
import im.arena.realtimedata.Server.copy
import im.arena.realtimedata.Server.event
import im.arena.realtimedata.Server.stream
import im.arena.realtimedata.model.*
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

enum class Environment { PRODUCTION, DEVELOPMENT }

class RealTimeData private constructor() {
    val cachedRepository = CachedRepository()
    val voteRepository = VoteRepository()
    val playByPlay = PlayByPlay()
    val heartRepository = HeartRepository()
    val liveScoreRepository = LiveScoreRepository()
    val reactionsRepository = ReactionsRepository()
    val pollRepository = PollRepository()

    companion object {
        private val instance = RealTimeData()
        internal var logLevel = LogLevel.NONE

        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        // Each call starts the server again from the file (system property realtimedata.data).
        fun configure(application: Application, environment: Environment) {
            val path = System.getProperty("realtimedata.data", "example/realtimedata.json")
            Server.events = Server.gson.fromJson(File(path).readText(), Data::class.java).events
            Server.log("$environment: ${Server.events.size} events loaded from $path")
        }

        fun instance() = instance
    }
}

class CachedRepository {
    fun live(publisherSlug: String, eventSlug: String): Observable<Cached> = answer {
        val e = Server.events.firstOrNull { it.publisher?.slug == publisherSlug && it.eventInfo?.slug == eventSlug }
            ?: throw NoSuchElementException("No event $publisherSlug/$eventSlug")
        copy(Cached(e.publisher, e.eventInfo, Server.posts(e, OrderBy.normalize(e.eventInfo?.pbpSort), Int.MAX_VALUE)))
    }
}

class PlayByPlay {
    fun realtime(eventId: String?, orderBy: OrderBy, totalPerPage: Int): Flowable<List<Posts>> =
        stream(eventId, null) { e -> Server.posts(e, orderBy, totalPerPage).map { copy(it) } }
}

class LiveScoreRepository {
    fun realtime(eventId: String?, officialEventId: String?): Flowable<List<Scores>> =
        stream(eventId, officialEventId) { e -> e.eventInfo?.scoresList.orEmpty().map { copy(it) } }
}

class HeartRepository {
    fun findAllHeartByFirebase(eventId: String?, userId: String): Observable<List<Reactions>> =
        answer { event(eventId).reactions.filter { it.userId == userId }.map { it.copy() } }
}

class VoteRepository {
    fun loadVotes(eventId: String?, officialEventId: String?, userId: String): Observable<Votes> =
        answer { event(eventId, officialEventId).let { Votes(it.votes[userId], Server.stats(it)) } }

    // One vote per user and event: voting again moves it.
    fun sendVote(playerVote: PlayerVote, eventId: String?, officialEventId: String?, matchId: String?, userId: String?): Observable<Stats> =
        answer { event(eventId, officialEventId).also { it.votes[requireNotNull(userId) { "No userId" }] = playerVote.status }.let(Server::stats) }
}

class ReactionsRepository {
    fun saveThumbsUpByFirebase(publisherId: String?, itemId: String?, postId: String?, eventId: String?, userId: String): Observable<Reactions> =
        answer { Server.thumbs(true, itemId ?: postId, eventId, userId) }

    fun saveThumbsDownByFirebase(publisherId: String?, itemId: String?, postId: String?, eventId: String?, userId: String): Observable<Reactions> =
        answer { Server.thumbs(false, itemId ?: postId, eventId, userId) }

    fun saveClapByFirebase(publisherId: String?, itemId: String?, eventId: String?, userId: String): Observable<Reactions> =
        answer { Server.clap(itemId, eventId, userId) }
}

class PollRepository {
    fun savePollByFirebase(indexVote: Int, publisherId: String?, itemId: String, eventId: String?, userId: String): Observable<Reactions> =
        answer { Server.poll(indexVote, itemId, eventId, userId) }
}

internal class Data(var events: List<Entry> = emptyList())

// votes: userId -> PlayerVote.status
internal class Entry(
    var publisher: Publisher? = null, var eventInfo: EventInfo? = null, var postsList: List<Posts> = emptyList(),
    var votes: HashMap<String, String> = HashMap(), var reactions: ArrayList<Reactions> = ArrayList(),
)

internal object Server {
    private const val UP = "thumbs_up"
    private const val DOWN = "thumbs_down"
    private const val CLAP = "clap"
    val gson = Gson()
    var events: List<Entry> = emptyList()
    private val listeners = CopyOnWriteArrayList<(Entry) -> Unit>()

    fun log(message: String) {
        if (RealTimeData.logLevel == LogLevel.DEBUG) Log.d("RealTimeData", message)
    }

    inline fun <reified T> copy(value: T): T = gson.fromJson(gson.toJson(value), T::class.java)

    private fun find(id: String?, official: String?) = events.firstOrNull { id != null && it.eventInfo?.key == id }
        ?: events.firstOrNull { official != null && it.eventInfo?.officialEvent?.externalId == official }

    fun event(id: String?, official: String? = null) = find(id, official) ?: throw NoSuchElementException("No event ${id ?: official}")

    private fun post(e: Entry, key: String?) = e.postsList.firstOrNull { it.key == key } ?: throw NoSuchElementException("No post $key")

    fun posts(e: Entry, orderBy: OrderBy, max: Int) =
        e.postsList.sortedBy { it.createdAt ?: 0L }.let { if (orderBy == OrderBy.NEWEST) it.reversed() else it }.take(max)

    private fun main(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

    // One answer, worked out on the main thread after the call has returned.
    fun <T : Any> answer(work: () -> T): Observable<T> = Observable.create { em ->
        main { if (!em.isDisposed) runCatching(work).fold({ em.onNext(it); em.onComplete() }, em::onError) }
    }

    // The current state of the event, then again after each change of it, until cancelled.
    fun <T : Any> stream(id: String?, official: String?, work: (Entry) -> T): Flowable<T> = Flowable.create({ em ->
        log("stream opened for event ${id ?: official}")
        val emit = { main { if (!em.isCancelled) runCatching { work(event(id, official)) }.fold(em::onNext, em::onError) } }
        val listener: (Entry) -> Unit = { if (it === find(id, official)) emit() }
        listeners += listener
        em.setCancellable { listeners -= listener }
        emit()
    }, BackpressureStrategy.LATEST)

    private fun changed(e: Entry) = listeners.forEach { it(e) }

    fun stats(e: Entry): Stats {
        val total = e.votes.size
        fun of(vote: PlayerVote) = e.votes.values.count { it == vote.status }.let { PlayerStats(it, if (total == 0) 0f else it * 100f / total) }
        return Stats(total, of(PlayerVote.PLAYER_A), of(PlayerVote.PLAYER_B))
    }

    // Replaces the user's reaction of that kind on item in place, or adds it before their claps on it; returns the old value.
    private fun put(e: Entry, item: String?, user: String, value: String, sameKind: (String?) -> Boolean): String? {
        val mine = { r: Reactions -> r.itemId == item && r.userId == user }
        val old = e.reactions.firstOrNull { mine(it) && sameKind(it.reaction) }
        if (old != null) return old.reaction.also { old.reaction = value }
        val at = e.reactions.indexOfFirst { mine(it) && it.reaction == CLAP }
        e.reactions.add(if (at < 0) e.reactions.size else at, Reactions(item, value, user))
        return null
    }

    fun thumbs(up: Boolean, item: String?, eventId: String?, user: String): Reactions {
        val e = event(eventId)
        val post = post(e, item)
        val value = if (up) UP else DOWN
        val old = put(e, item, user, value) { it == UP || it == DOWN }
        if (old != value) {
            if (old == UP) post.thumbsUp-- else if (old == DOWN) post.thumbsDown--
            if (up) post.thumbsUp++ else post.thumbsDown++
            changed(e)
        }
        return Reactions(item, value, user)
    }

    fun clap(item: String?, eventId: String?, user: String): Reactions {
        val e = event(eventId)
        post(e, item).claps++
        return Reactions(item, CLAP, user).also { e.reactions += it.copy(); changed(e) }
    }

    fun poll(index: Int, item: String, eventId: String?, user: String): Reactions {
        val e = event(eventId)
        val options = post(e, item).poll?.options
        val option = options?.get("$index") ?: throw NoSuchElementException("No option $index in poll $item")
        val value = "poll/$index"
        val old = put(e, item, user, value) { it?.startsWith("poll/") == true }
        if (old != value) {
            old?.let { options[it.removePrefix("poll/")] }?.let { it.total-- }
            option.total++
            changed(e)
        }
        return Reactions(item, value, user)
    }
}
