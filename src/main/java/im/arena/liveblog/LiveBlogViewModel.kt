/*
 * Backs a live blog screen. It loads an event snapshot once, sets up analytics and fetches votes,
 * then streams play-by-play posts joined with the current user's reactions. Each posts emission is
 * filtered, has the user's votes marked on it, and starts or refreshes live scores; a separate
 * countdown ticks toward the event start. The snapshot, votes and page window are kept in the
 * SavedStateHandle. loadCached should run before streaming because it sets totalPerPage from the
 * API pagination, and loadMoreStreamingPosts grows that window by re-subscribing.
 */
package im.arena.liveblog

import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import im.arena.analytics.Analytics
import im.arena.basiccard.BasicCardState
import im.arena.commons.LogLevel
import im.arena.commons.MutableSingleLiveData
import im.arena.commons.RegexManager
import im.arena.commons.ViewData
import im.arena.commons.ViewData.Status
import im.arena.realtimedata.Environment
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.EventInfo
import im.arena.realtimedata.model.OrderBy
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.PostsType
import im.arena.realtimedata.model.Reactions
import im.arena.realtimedata.model.Scores
import im.arena.realtimedata.model.Votes
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Registered as a lifecycle observer so that onDestroy stops streams and the timer while the
 * ViewModel itself may live on.
 */
internal class LiveBlogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel(), LifecycleObserver {

  // region Properties - Private
  private var countDownTimer: CountDownTimer? = null
  /**
   * Kept apart from compositeDisposable so that each start or load-more can dispose exactly the
   * previous posts stream before replacing it.
   */
  private var listenerRegistrationPlayByPlay: Disposable? = null
  /**
   * Replaced on every posts emission when live scores are streamed, so at most one score
   * subscription is held here at a time.
   */
  private var listenerRegistrationLiveScore: Disposable? = null
  /**
   * Holds one-shot work: the snapshot load and vote sends.
   */
  private val compositeDisposable: CompositeDisposable = CompositeDisposable()
  // endregion

  // region Properties - Internal (LiveData)
  internal val liveDataPlayerVote: MutableSingleLiveData<ViewData<Triple<PlayerVote, Votes?, Int?>>> = MutableSingleLiveData()
  /**
   * Pair(true, remaining ms) while ticking and Pair(false, null) once finished.
   */
  internal val liveDataCountDown: MutableSingleLiveData<ViewData<Pair<Boolean, Long?>>> = MutableSingleLiveData()
  internal val liveDataCached: MutableSingleLiveData<ViewData<Cached>> = MutableSingleLiveData()
  internal val liveDataStreamingPosts: MutableLiveData<ViewData<Pair<List<Posts>, List<Reactions>>>> = MutableLiveData()
  /**
   * Emits the whole enlarged window, not only the newly added page, because load-more
   * re-subscribes with a bigger limit.
   */
  internal val liveDataLoadMoreStreamingPosts: MutableLiveData<ViewData<Pair<List<Posts>, List<Reactions>>>> = MutableLiveData()
  internal val liveDataLiveScore: MutableLiveData<ViewData<List<Scores>>> = MutableLiveData()
  // endregion

  // region Properties - Internal (SavedStateHandle)
  internal var cached: Cached?
    get() = savedStateHandle.get(INSTANCE_STATE_CACHED)
    set(value) = savedStateHandle.set(INSTANCE_STATE_CACHED, value)

  /**
   * playerVote mutates the object returned here in place rather than going through the setter.
   */
  internal var votes: Votes?
    get() = savedStateHandle.get(INSTANCE_STATE_VOTES)
    set(value) = savedStateHandle.set(INSTANCE_STATE_VOTES, value)

  /**
   * Falls back to PER_PAGE until loadCached stores the API pagination.
   */
  internal var perPage: Int
    get() = savedStateHandle.get(INSTANCE_STATE_PER_PAGE) ?: PER_PAGE
    set(value) = savedStateHandle.set(INSTANCE_STATE_PER_PAGE, value)

  /**
   * Current size of the streamed window, doubled by each load-more; for example 20, then 40, then
   * 80.
   */
  internal var totalPerPage: Int
    get() = savedStateHandle.get(INSTANCE_STATE_TOTAL_PER_PAGE) ?: PER_PAGE
    set(value) = savedStateHandle.set(INSTANCE_STATE_TOTAL_PER_PAGE, value)

  internal var modePaginatedEnable: Boolean
    get() = savedStateHandle.get(INSTANCE_STATE_MODE_PAGINATED) ?: true
    set(value) = savedStateHandle.set(INSTANCE_STATE_MODE_PAGINATED, value)

  /**
   * Starts true and is recomputed only by loadMoreStreamingPosts.
   */
  internal var hasNextPage: Boolean
    get() = savedStateHandle.get(INSTANCE_STATE_HAS_NEXT_PAGE) ?: true
    set(value) = savedStateHandle.set(INSTANCE_STATE_HAS_NEXT_PAGE, value)
  // endregion

  // region Internal (Methods)
  internal fun loadCached(context: Context, environment: Environment, publisherSlug: String, eventSlug: String) {
    // A stored snapshot is replayed without a network call, for example after the screen is
    // recreated.
    if (cached == null) {
      compositeDisposable.add(RealTimeData.instance().cachedRepository
          .live(publisherSlug, eventSlug)
          .doOnNext {
            // Runs on every snapshot emission. Production disables analytics logging; any other
            // environment logs at debug level.
            Analytics.logLevel(if (environment == Environment.PRODUCTION) LogLevel.NONE else LogLevel.DEBUG)
                .environment(if (environment == Environment.PRODUCTION) im.arena.analytics.Environment.PRODUCTION else im.arena.analytics.Environment.DEVELOPMENT)
                .configure(context.applicationContext as Application, it.publisher?._id ?: "")
          }
          .flatMap(
              { loadVotes(it.eventInfo?.key, it.eventInfo?.officialEvent?.externalId, it.eventInfo?.scoreBar, it.postsList, it.eventInfo?.scoresList) },
              { cached: Cached, votes: Votes -> Pair(cached, votes) }
          )
          .doOnSubscribe { liveDataCached.postValue(ViewData(Status.LOADING)) }
          .subscribe({
            // Every snapshot emission resets perPage and totalPerPage to the API pagination, so
            // any window grown by load-more is shrunk back.
            cached = it.first
            votes = it.second
            val perPageAPI = it.first.eventInfo?.pagination ?: PER_PAGE
            perPage = perPageAPI
            totalPerPage = perPageAPI
            // Reads the value back through the getter, so the UI gets the same object that was
            // stored in the handle.
            liveDataCached.value = ViewData(Status.SUCCESS, data = cached)
          }, {
            liveDataCached.value = ViewData(Status.ERROR, error = it)
          }))
    } else {
      liveDataCached.value = ViewData(Status.SUCCESS, data = cached)
    }
  }

  /**
   * indexVote is not used in the request; it is passed through to the result Triple so the UI can
   * find the voted item.
   */
  internal fun playerVote(playerVote: PlayerVote, eventId: String?, officialEventId: String?, matchId: String?, userId: String?, indexVote: Int? = null) {
    compositeDisposable.add(RealTimeData.instance().voteRepository.sendVote(playerVote, eventId, officialEventId, matchId, userId)
        .doOnSubscribe { liveDataPlayerVote.postValue(ViewData(Status.LOADING)) }
        .subscribe({
          // If votes is null these updates are skipped, but SUCCESS is still emitted with a null
          // Votes.
          votes?.userVote = playerVote.status
          votes?.stats?.total = it.total
          votes?.stats?.player1 = it.player1
          votes?.stats?.player2 = it.player2
          liveDataPlayerVote.value = ViewData(Status.SUCCESS, data = Triple(playerVote, votes, indexVote))
        }, {
          liveDataPlayerVote.value = ViewData(Status.ERROR, error = it)
        }))
  }

  internal fun startStreamingPosts(eventId: String?, officialEventId: String?, orderBy: String?, autoScore: Boolean?, scoreBar: Boolean?, scorerList: List<Scores>?) {
    listenerRegistrationPlayByPlay?.dispose()
    // Uses the current totalPerPage, so after a load-more a restart keeps the larger window.
    listenerRegistrationPlayByPlay = RealTimeData.instance().playByPlay.realtime(eventId, OrderBy.normalize(orderBy), totalPerPage = totalPerPage)
        .doOnSubscribe { liveDataStreamingPosts.postValue(ViewData(Status.LOADING)) }
        .flatMap(
            { RealTimeData.instance().heartRepository.findAllHeartByFirebase(eventId, Analytics.userId()).toFlowable(BackpressureStrategy.BUFFER) },
            { postsList, reactionsList -> Pair(postsList, reactionsList) }
        )
        .subscribe({
          // Card posts are always dropped; prediction posts are dropped only when the score bar
          // applies.
          var postsList = removerPostsTypeCards(it.first)
          if (shouldLiveScore(scoreBar, scorerList)) {
            postsList = removerPostsTypePrediction(postsList)
          }
          // Both helpers mutate the post objects in place before they reach LiveData.
          updateVoteBasicCard(postsList, it.second)
          updateVotePollCard(postsList, it.second)
          // Called on every posts emission, so the score stream is disposed and re-subscribed each
          // time.
          startStreamingLiveScore(eventId, officialEventId, scoreBar, autoScore, scorerList)
          liveDataStreamingPosts.value = ViewData(Status.SUCCESS, data = Pair(postsList, it.second))
        }, {
          liveDataStreamingPosts.value = ViewData(Status.ERROR, error = it)
        })
  }

  internal fun loadMoreStreamingPosts(eventId: String?, officialEventId: String?, orderBy: String?, autoScore: Boolean?, scoreBar: Boolean?, scorerList: List<Scores>?) {
    // The stream is re-subscribed with a doubled window instead of fetching a separate page
    totalPerPage += totalPerPage
    listenerRegistrationPlayByPlay?.dispose()
    listenerRegistrationPlayByPlay = RealTimeData.instance().playByPlay.realtime(eventId, OrderBy.normalize(orderBy), totalPerPage = totalPerPage)
        .doOnSubscribe { liveDataLoadMoreStreamingPosts.postValue(ViewData(Status.LOADING)) }
        .flatMap(
            { RealTimeData.instance().heartRepository.findAllHeartByFirebase(eventId, Analytics.userId()).toFlowable(BackpressureStrategy.BUFFER) },
            { postsList, reactionsList -> Pair(postsList, reactionsList) }
        )
        .subscribe({
          // Checked against the raw stream size before cards are filtered out, since filtering
          // would shrink the count. Example: a window of 40 that returns 33 posts sets this to
          // false.
          hasNextPage = (totalPerPage == it.first.size)
          var postsList = removerPostsTypeCards(it.first)
          if (shouldLiveScore(scoreBar, scorerList)) {
            postsList = removerPostsTypePrediction(postsList)
          }
          updateVoteBasicCard(postsList, it.second)
          updateVotePollCard(postsList, it.second)
          startStreamingLiveScore(eventId, officialEventId, scoreBar, autoScore, scorerList)
          liveDataLoadMoreStreamingPosts.value = ViewData(Status.SUCCESS, data = Pair(postsList, it.second))
        }, {
          liveDataLoadMoreStreamingPosts.value = ViewData(Status.ERROR, error = it)
        })
  }

  /**
   * Three outcomes: a live stream, the static scorerList, or an empty list.
   */
  internal fun startStreamingLiveScore(eventId: String?, officialEventId: String?, scoreBar: Boolean?, autoScore: Boolean?, scorerList: List<Scores>?) {
    if (shouldLiveScore(scoreBar, scorerList)) {
      if (shouldStreamingLiveScore(autoScore, officialEventId, eventId)) {
        listenerRegistrationLiveScore?.dispose()
        listenerRegistrationLiveScore = RealTimeData.instance().liveScoreRepository.realtime(eventId, officialEventId)
            .subscribe({
              liveDataLiveScore.value = ViewData(Status.SUCCESS, data = it)
            }, {
              liveDataLiveScore.value = ViewData(Status.ERROR, error = it)
            })
      } else {
        // Used when autoScore is not true or both ids are null or empty.
        liveDataLiveScore.value = ViewData(Status.SUCCESS, data = scorerList)
      }
    } else {
      // Used when the score bar is off or no score has both teams.
      liveDataLiveScore.value = ViewData(Status.SUCCESS, data = emptyList())
    }
  }

  internal fun startCountDownTime(startDate: Long) {
    // The timer runs until startDate and ticks every COUNT_DOWN_INTERVAL ms. Each tick emits true
    // with the remaining milliseconds, and finishing emits false with null.
    countDownTimer = object : CountDownTimer(startDate - System.currentTimeMillis(), COUNT_DOWN_INTERVAL) {
      override fun onFinish() {
        liveDataCountDown.value = ViewData(Status.SUCCESS, data = Pair(false, null))
      }

      override fun onTick(value: Long) {
        liveDataCountDown.value = ViewData(Status.SUCCESS, data = Pair(true, value))
      }
    }.also { it.start() }
  }

  /**
   * Safe to call with no timer running, since the cancel is skipped when it is null.
   */
  internal fun stopCountDownTime() {
    countDownTimer?.cancel()
    countDownTimer = null
  }

  /**
   * True while the current time is at or before startDate.
   */
  internal fun shouldShowCountDown(startDate: Long): Boolean {
    return !eventAlreadyStarted(startDate)
  }

  /**
   * Requires infoTab, an official event, and a sport id other than MOTO_RACING; a null eventInfo
   * hides the tab.
   */
  internal fun shouldShowTab(eventInfo: EventInfo?): Boolean {
    return when (eventInfo) {
      null -> false
      else -> (eventInfo.infoTab && eventInfo.officialEvent != null && eventInfo.sport?.id != MOTO_RACING)
    }
  }

  /**
   * Needs statusEnable to be exactly true and at least one post that is neither pinned nor a
   * summary.
   */
  internal fun shouldShowStatusBar(statusEnable: Boolean?, pbpSort: String?, postsList: List<Posts>?): Boolean {
    return statusEnable == true && findPostsByOrder(pbpSort, postsList) != null
  }
  // endregion

  // region Lifecycle Observer
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  internal fun onDestroy() {
    // Needed because the two stream subscriptions are not in compositeDisposable.
    stopStreaming()
    // clear, not dispose: the ViewModel outlives a recreated activity, and work added after it
    // must still run.
    compositeDisposable.clear()
    countDownTimer?.cancel()
    countDownTimer = null
  }
  // endregion

  // region ViewModel Methods
  override fun onCleared() {
    // Only the composite is cleared here; the stream subscriptions are disposed through
    // stopStreaming in onDestroy.
    compositeDisposable.clear()
    super.onCleared()
  }
  // endregion

  // region ViewModel Methods (Private)
  private fun loadVotes(eventId: String?, officialEventId: String?, scoreBar: Boolean?, postsList: List<Posts>?, scorerList: List<Scores>?): Observable<Votes> {
    // Skips the network and yields an empty Votes when neither the score bar nor a prediction post
    // needs votes.
    return when {
      !shouldLiveScore(scoreBar, scorerList) && !hasPredictionPost(postsList) -> Observable.just(Votes())
      else -> RealTimeData.instance().voteRepository.loadVotes(eventId, officialEventId, Analytics.userId())
    }
  }

  /**
   * Keeps only posts whose card is null.
   */
  private fun removerPostsTypeCards(postsList: List<Posts>): List<Posts> {
    return postsList.filter { it.card == null }
  }

  private fun removerPostsTypePrediction(postsList: List<Posts>): List<Posts> {
    return postsList.filter { PostsType.normalize(it) != PostsType.PREDICTION_CARD }
  }

  /**
   * Only posts with a poll are touched; the reaction whose itemId equals the post key supplies the
   * chosen option.
   */
  private fun updateVotePollCard(postsList: List<Posts>, reactionsList: List<Reactions>?) {
    postsList.forEach { post ->
      if (post.poll != null) {
        reactionsList?.firstOrNull { it.itemId == post.key }.apply {
          // The digits after "poll/" become the index, for example "poll/2" gives 2; when nothing
          // is extracted the index is set to null.
          post.poll?.indexVote = RegexManager.extractItem("poll/(\\d+)", this?.reaction, 1)?.toInt()
        }
      }
    }
  }

  /**
   * Every post is visited, so flags from an earlier emission are reset to false when there is no
   * matching reaction.
   */
  private fun updateVoteBasicCard(postsList: List<Posts>, reactionsList: List<Reactions>?) {
    postsList.forEach { post ->
      reactionsList?.firstOrNull { it.itemId == post.key }.let {
        // A flag is true only if the reaction type matches and it belongs to the current analytics
        // user.
        post.thumbsUpVoted = it?.reaction == THUMBS_UP && it.userId == Analytics.userId()
        post.thumbsDownVoted = it?.reaction == THUMBS_DOWN && it.userId == Analytics.userId()
      }
    }
  }

  private fun eventAlreadyStarted(startDate: Long): Boolean {
    return System.currentTimeMillis() > startDate
  }

  /**
   * Needs autoScore to be exactly true and at least one non-empty id.
   */
  private fun shouldStreamingLiveScore(autoScore: Boolean?, officialEventId: String?, eventId: String?): Boolean {
    return when (autoScore) {
      true -> !officialEventId.isNullOrEmpty() || !eventId.isNullOrEmpty()
      else -> false
    }
  }

  /**
   * Both parts must hold: the score bar is exactly true and there is a complete score.
   */
  private fun shouldLiveScore(scoreBar: Boolean?, scorerList: List<Scores>?): Boolean {
    return scoreBar == true && hasScores(scorerList)
  }

  /**
   * Newest-first takes the first eligible post; any other order takes the last one. Pinned and
   * summary posts are never chosen.
   */
  private fun findPostsByOrder(pbpSort: String?, postsList: List<Posts>?): Posts? {
    return when {
      OrderBy.normalize(pbpSort) == OrderBy.NEWEST -> postsList?.firstOrNull {
        BasicCardState.normalize(it.priority) != BasicCardState.PINNED && BasicCardState.normalize(it.priority) != BasicCardState.SUMMARY
      }
      else -> postsList?.lastOrNull {
        BasicCardState.normalize(it.priority) != BasicCardState.PINNED && BasicCardState.normalize(it.priority) != BasicCardState.SUMMARY
      }
    }
  }

  /**
   * True when at least one post normalizes to a prediction card.
   */
  private fun hasPredictionPost(postsList: List<Posts>?): Boolean {
    return postsList?.firstOrNull { PostsType.normalize(it) == PostsType.PREDICTION_CARD } != null
  }

  /**
   * True when at least one score has both teamA and teamB set; null or empty lists give false.
   */
  private fun hasScores(scorerList: List<Scores>?): Boolean {
    return scorerList?.filter { it.teamA != null && it.teamB != null }?.isNotEmpty() == true
  }

  /**
   * Nulling after dispose makes later stop calls no-ops.
   */
  private fun stopStreaming() {
    listenerRegistrationPlayByPlay?.dispose()
    listenerRegistrationLiveScore?.dispose()
    listenerRegistrationPlayByPlay = null
    listenerRegistrationLiveScore = null
  }
  // endregion

  // region Companion Object
  internal companion object {
    // region Constants
    private const val THUMBS_UP = "thumbs_up"
    private const val THUMBS_DOWN = "thumbs_down"
    private const val INSTANCE_STATE_CACHED = "instanceStateCached"
    private const val INSTANCE_STATE_VOTES = "instanceStateVotes"
    private const val INSTANCE_STATE_PER_PAGE = "instanceStatePerPage"
    private const val INSTANCE_STATE_TOTAL_PER_PAGE = "instanceStateTotalPerPage"
    private const val INSTANCE_STATE_MODE_PAGINATED = "instanceStateModePaginated"
    private const val INSTANCE_STATE_HAS_NEXT_PAGE = "instanceStateHasNextPage"
    /**
     * Compared against the event's sport id in shouldShowTab.
     */
    private const val MOTO_RACING = "motor-racing"
    /**
     * One countdown tick per second.
     */
    private const val COUNT_DOWN_INTERVAL = 1000L
    /**
     * Default window size, used when the API gives no pagination or nothing has been stored yet.
     */
    internal const val PER_PAGE = 20
    // endregion
  }
  // endregion
}
