/*
 * Embeds a live blog for one event as a single CoordinatorLayout that a host activity places in
 * its layout. The companion stores the publisher slug, event slug, environment and log level.
 * configure() must run before start(), which loads the event's cached data through an
 * activity-scoped LiveBlogViewModel. The view never fetches data itself. It subscribes to the
 * ViewModel's LiveData streams (cached event, streaming posts, load-more posts, live score,
 * countdown, player vote) and redraws the matching section on each emission. Clicks on retry, sort
 * order and vote buttons go back into the ViewModel, whose next emissions close the loop.
 */
package im.arena.liveblog

import android.animation.LayoutTransition
import android.app.Application
import android.content.Context
import android.graphics.PorterDuff
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.arena.livescorecard.SimpleLiveScoreCard
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import im.arena.analytics.Analytics
import im.arena.commons.LogLevel
import im.arena.commons.ViewData
import im.arena.commons.formatColor
import im.arena.commons.gone
import im.arena.commons.goneViews
import im.arena.commons.invisible
import im.arena.commons.moments
import im.arena.commons.visible
import im.arena.commons.visibleViews
import im.arena.liveblog.commons.reduceDragSensitivity
import im.arena.realtimedata.Environment
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.EventInfoStatus
import im.arena.realtimedata.model.OrderBy
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import java.util.Date
import java.util.concurrent.TimeUnit

class LiveBlog @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr), LifecycleObserver, View.OnClickListener {

  companion object {
    /**
     * Thrown by isInitialized() when start() runs before configure() has stored the slugs.
     */
    private const val EXCEPTION_MESSAGE = "LiveBlog not configured! Call LiveBlog.configure() in Application's onCreate() method."

    /**
     * Set only by configure(), and read by start() and the retry click on every load.
     */
    private lateinit var publisherSlug: String
    private lateinit var eventSlug: String

    /**
     * Read on every load, not only in configure(), so a later change also reaches loadCached and
     * the analytics setup.
     */
    private var environment: Environment = Environment.PRODUCTION
    private var logLevel: LogLevel = LogLevel.NONE

    /**
     * Returns the companion itself so calls can be chained, e.g.
     * LiveBlog.logLevel(...).environment(...).configure(...); it must come before configure() to
     * reach RealTimeData.
     */
    fun logLevel(logLevel: LogLevel) = this.apply { this@Companion.logLevel = logLevel }

    fun environment(
      environment: Environment = Environment.PRODUCTION
    ) = this.apply { this@Companion.environment = environment }

    /**
     * Stores the slugs, then configures RealTimeData with whatever log level and environment were
     * set beforehand, so those setters have to be called first.
     */
    fun configure(application: Application, publisherSlug: String, eventSlug: String) {
      this.eventSlug = eventSlug
      this.publisherSlug = publisherSlug
      RealTimeData
        .logLevel(logLevel)
        .configure(application, environment)
    }

    private fun isInitialized() {
      // Throws only when neither slug has been set; configure() always sets both together.
      if (!::publisherSlug.isInitialized && !::eventSlug.isInitialized) {
        throw IllegalAccessException(EXCEPTION_MESSAGE)
      }
    }
  }

  /**
   * Assigned once in init, after all observers are registered, from an activity-scoped provider.
   */
  private val liveBlogViewModel: LiveBlogViewModel

  /**
   * Kept so the previous mediator can be detached before a new one is attached on each successful
   * load.
   */
  private var tabLayoutMediator: TabLayoutMediator? = null

  /**
   * Lazy so the cast runs on first use in init, and a non-activity context then fails with a
   * readable message instead of a bare cast error.
   */
  private val fragmentActivity by lazy {
    try {
      context as FragmentActivity
    } catch (exception: ClassCastException) {
      throw ClassCastException("Please ensure that the provided Context is a valid FragmentActivity")
    }
  }

  init {
    // The inflated layout supplies every id looked up with findViewById below, so inflation has to
    // come first.
    inflate(context, R.layout.live_blog_view, this)
    layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // Animates the sections that observers show and hide (countdown, status bar, score card).
    layoutTransition = LayoutTransition()

    // Scoped to the activity, so the ViewModel and its loaded data outlive this view across
    // configuration changes. It also joins the activity lifecycle as an observer.
    val liveBlogViewModel =
      ViewModelProvider(fragmentActivity).get(LiveBlogViewModel::class.java).apply {
        fragmentActivity.lifecycle.addObserver(this)
      }

    // Observe Streaming Post
    observeStreamingPosts(liveBlogViewModel, fragmentActivity)

    // Observe Load More Streaming Post
    observeLoadMoreStreamingPosts(liveBlogViewModel, fragmentActivity)

    // Observe LiveScore
    observeLiveScore(liveBlogViewModel, fragmentActivity)

    // Observe Cached
    observeCached(liveBlogViewModel, fragmentActivity)

    // Observe Count Down
    observeCountDown(liveBlogViewModel, fragmentActivity)

    // Observe Player Vote
    observePlayerVote(liveBlogViewModel, fragmentActivity)

    // Observers are wired from the local val. The field is assigned only here because it is a val
    // that has to be set once in init.
    this.liveBlogViewModel = liveBlogViewModel

    // View Clicks
    findViewById<AppCompatButton>(R.id.live_blog_view_button_retry).setOnClickListener(this)
    // One listener, this view, serves all clickable children, and onClick tells them apart by id.
    findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_order).setOnClickListener(
      this
    )
    // The score card routes its own vote buttons to this listener, which is why onClick handles
    // the card's vote ids.
    findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score).click(this)
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    super.onRestoreInstanceState(state)

    // Reloads after state restore using the paginated flag kept in the ViewModel, so a recreated
    // view keeps the mode chosen in the last start() call.
    start(liveBlogViewModel.modePaginatedEnable)
  }

  /**
   * Handle OnClickListener events
   *
   * @param view View
   */
  override fun onClick(view: View?) {
    // These ids are read before the when but used only by the two vote branches; they are null
    // until a cached load has succeeded.
    val eventId = liveBlogViewModel.cached?.eventInfo?.key
    val matchId = liveBlogViewModel.cached?.eventInfo?.scoresList?.firstOrNull()?.matchId
    val officialEventId = liveBlogViewModel.cached?.eventInfo?.officialEvent?.externalId

    when (view?.id) {
      R.id.live_blog_view_button_retry -> {
        // Repeats the start() load with the stored slugs, which emits LOADING again and hides the
        // retry button.
        liveBlogViewModel.loadCached(context, environment, publisherSlug, eventSlug)
      }
      R.id.live_blog_view_status_bar_text_view_order -> {
        val cached = liveBlogViewModel.cached

        // Flips the sort in place on the cached event info. A value that normalizes to NEWEST
        // becomes OLDEST, and any other value, including null, becomes NEWEST.
        cached?.eventInfo?.pbpSort =
          if (OrderBy.normalize(cached?.eventInfo?.pbpSort) == OrderBy.NEWEST) {
            OrderBy.OLDEST.value
          } else {
            OrderBy.NEWEST.value
          }

        // Restarts streaming with the new sort. The streaming-posts observer then redraws the
        // status bar from the same mutated pbpSort, which updates the order label and arrow.
        liveBlogViewModel.startStreamingPosts(
          cached?.eventInfo?.key,
          cached?.eventInfo?.officialEvent?.externalId,
          cached?.eventInfo?.pbpSort,
          cached?.eventInfo?.autoScore,
          cached?.eventInfo?.scoreBar,
          cached?.eventInfo?.scoresList
        )
      }
      // Records a vote for the first team with the current analytics user id; the result comes
      // back through liveDataPlayerVote.
      R.id.simple_livescore_card_button_vote_team_a -> {
        liveBlogViewModel.playerVote(
          PlayerVote.PLAYER_A, eventId, officialEventId, matchId, Analytics.userId()
        )
      }
      R.id.simple_livescore_card_button_vote_team_b -> {
        liveBlogViewModel.playerVote(
          PlayerVote.PLAYER_B, eventId, officialEventId, matchId, Analytics.userId()
        )
      }
    }
  }

  /**
   *
   * Start the create live blog by specified timeline data loader
   *
   * @param modePaginatedEnable by default true, specified the post timeline data loader
   */
  fun start(modePaginatedEnable: Boolean = true) {
    // Fails fast before any network work when configure() was never called.
    isInitialized()

    // Stored in the ViewModel before loading so the load and later state restores see the same
    // mode.
    liveBlogViewModel.modePaginatedEnable = modePaginatedEnable
    liveBlogViewModel.loadCached(context, environment, publisherSlug, eventSlug)
  }

  /**
   * Maps the realtime environment onto the analytics one. Production gets no logging and any other
   * environment gets debug logging. A missing write key is passed as an empty string.
   */
  private fun setupAnalytics(context: Context, environment: Environment, writeKey: String?) {
    Analytics.environment(
      if (environment == Environment.PRODUCTION) im.arena.analytics.Environment.PRODUCTION
      else im.arena.analytics.Environment.DEVELOPMENT
    )
      .logLevel(
        if (environment == Environment.PRODUCTION) LogLevel.NONE
        else LogLevel.DEBUG
      )
      .configure(context.applicationContext as Application, writeKey ?: "")
  }

  /**
   * Runs on every successful cached load, so each load builds a new adapter and attaches a new
   * mediator in place of the previous one. Passing true lets the tabs regenerate when the
   * adapter's data changes.
   */
  private fun setupViewPager(cached: Cached?, fragmentActivity: FragmentActivity) {
    // A fresh adapter per load, so tabs reflect the latest cached event; the adapter also supplies
    // the tab titling strategy.
    val tabsAdapter = LiveBlogTabsAdapter(fragmentActivity, cached)

    val viewPager = findViewById<ViewPager2>(R.id.live_blog_view_viewpager).apply {
      adapter = tabsAdapter
      reduceDragSensitivity(this)
    }

    // Detaching first stops the old mediator from keeping the tab layout tied to the replaced
    // adapter.
    tabLayoutMediator?.detach()
    tabLayoutMediator = TabLayoutMediator(
      findViewById<TabLayout>(R.id.live_blog_view_tab_layout),
      viewPager,
      true,
      tabsAdapter.tabConfigurationStrategy
    ).apply { attach() }

    findViewById<TabLayout>(R.id.live_blog_view_tab_layout).visibility =
      if (liveBlogViewModel.shouldShowTab(cached?.eventInfo)) View.VISIBLE else View.GONE
  }

  private fun fillStatusBar(
    statusEnable: Boolean?, status: String?, pbpSort: String?, postsList: List<Posts>?
  ) {
    // The ViewModel decides from the flag, sort and posts whether the bar appears; when it
    // doesn't, the whole bar is hidden and nothing else is drawn.
    if (!liveBlogViewModel.shouldShowStatusBar(statusEnable, pbpSort, postsList)) {
      findViewById<ConstraintLayout>(R.id.live_blog_view_status_content_root).gone()

      return
    }

    // Uses the first post's creation time as the last update; with no posts the time falls back to
    // 0, the epoch.
    findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_last_update).text =
      context.getString(
        R.string.live_blog_view_holder_status_bar_text_view_last_update,
        moments(Date(postsList?.firstOrNull()?.createdAt ?: 0L), context, "MM/dd/yyyy HH:mm")
      )

    // DONE shows the sort toggle, LIVE shows a pulsing live badge, and upcoming or unknown events
    // show neither.
    when (EventInfoStatus.normalize(status)) {
      EventInfoStatus.DONE -> {
        findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_live).invisible()

        val orderByPosts = OrderBy.normalize(pbpSort)
        findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_order).apply {
          // The label and arrow describe the current order: NEWEST shows last-to-first with a
          // downward arrow, and anything else shows first-to-last with an upward arrow.
          if (orderByPosts == OrderBy.NEWEST) {
            text = context.getString(R.string.live_blog_view_holder_status_bar_text_last_to_first)
            setCompoundDrawablesWithIntrinsicBounds(
              ContextCompat.getDrawable(
                context, R.drawable.live_blog_vector_arrow_downward
              ), null, null, null
            )
          } else {
            text = context.getString(R.string.live_blog_view_holder_status_bar_text_first_to_last)
            setCompoundDrawablesWithIntrinsicBounds(
              ContextCompat.getDrawable(
                context, R.drawable.live_blog_vector_arrow_upward
              ), null, null, null
            )
          }

        }.visible()
      }
      EventInfoStatus.LIVE -> {
        findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_live).apply {
          // Clearing first restarts the pulse cleanly when the bar is redrawn on each posts
          // emission.
          clearAnimation()
          startAnimation(
            AnimationUtils.loadAnimation(
              context, R.anim.live_blog_set_pulse
            )
          )
        }.visible()

        // The order toggle is hidden while live, so sorting can be switched only once the event is
        // done.
        findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_order).invisible()
      }
      EventInfoStatus.UPCOMING, EventInfoStatus.UNKNOWN -> {
        findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_live).invisible()

        findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_order).invisible()
      }
    }

    findViewById<ConstraintLayout>(R.id.live_blog_view_status_content_root).apply {
      // Only switches visibility when needed, so repeated redraws don't set it again each time.
      if (visibility != View.VISIBLE) visible()
    }

  }

  private fun setupCountDown(startDate: Long, timeTitleColor: String?) {
    // Stops any running timer as well as hiding the section, so no countdown ticks arrive for a
    // hidden view.
    if (!liveBlogViewModel.shouldShowCountDown(startDate)) {
      liveBlogViewModel.stopCountDownTime()

      findViewById<ConstraintLayout>(R.id.live_blog_view_count_down_content_root).gone()

      return
    }

    // The event's title color when given, otherwise the library's default color.
    val color =
      if (timeTitleColor != null) context.formatColor(timeTitleColor)
      else ContextCompat.getColor(context, R.color.live_blog_emperor)

    findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_days).apply {
      // SRC_ATOP tints each number box's background drawable with the color, and the matching
      // label beside it gets the same color as text.
      background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
    findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_days).apply {
      setTextColor(color)
    }

    findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_hour).apply {
      background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
    findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_hour).apply {
      setTextColor(color)
    }

    findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_min).apply {
      background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
    findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_min).apply {
      setTextColor(color)
    }

    findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_sec).apply {
      background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
    findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_sec).apply {
      setTextColor(color)
    }

    // Start Count Down
    liveBlogViewModel.startCountDownTime(startDate)

    // Show
    findViewById<ConstraintLayout>(R.id.live_blog_view_count_down_content_root).visible()
  }

  private fun observeCached(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
    liveBlogViewModel.liveDataCached.observe(fragmentActivity, Observer {
      when (it?.status) {
        ViewData.Status.LOADING -> {
          // UI update level
          goneViews(
            this@LiveBlog,
            findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_progress),
            findViewById<AppCompatButton>(R.id.live_blog_view_button_retry),
            findViewById<ViewPager2>(R.id.live_blog_view_viewpager),
            findViewById<TabLayout>(R.id.live_blog_view_tab_layout)
          )

          findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_progress).visible()
        }
        ViewData.Status.SUCCESS -> {
          val cached = it?.data

          // Data level
          val startDate = cached?.eventInfo?.startDate ?: 0L
          val timeTitleColor = cached?.eventInfo?.timeTitleColor

          setupCountDown(startDate, timeTitleColor)

          // Data level
          setupAnalytics(context.applicationContext, environment, cached?.publisher?._id)

          // Data level
          setupViewPager(cached, fragmentActivity)

          // UI update level
          goneViews(
            this,
            findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_progress),
            findViewById<AppCompatButton>(R.id.live_blog_view_button_retry)
          )

          // UI update level
          visibleViews(
            this,
            findViewById<ViewPager2>(R.id.live_blog_view_viewpager),
            findViewById<TabLayout>(R.id.live_blog_view_tab_layout)
          )
        }
        ViewData.Status.ERROR -> {
          // UI update level
          goneViews(
            this@LiveBlog,
            findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_progress),
            findViewById<ViewPager2>(R.id.live_blog_view_viewpager),
            findViewById<TabLayout>(R.id.live_blog_view_tab_layout)
          )

          // Only the retry button stays visible; its click reloads through onClick.
          findViewById<AppCompatButton>(R.id.live_blog_view_button_retry).visible()
        }
        // A null ViewData changes nothing.
        null -> Unit
      }
    })
  }

  private fun observeStreamingPosts(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
    liveBlogViewModel.liveDataStreamingPosts.observe(fragmentActivity, Observer {
      // Only successful emissions redraw; loading and error states leave the status bar as it was.
      if (it?.status != ViewData.Status.SUCCESS) return@Observer

      // The bar is drawn from the ViewModel's cached event and posts rather than the emitted data,
      // so the sort flip in onClick shows up here.
      fillStatusBar(
        liveBlogViewModel.cached?.eventInfo?.statusBar,
        liveBlogViewModel.cached?.eventInfo?.status,
        liveBlogViewModel.cached?.eventInfo?.pbpSort,
        liveBlogViewModel.cached?.postsList
      )
    })
  }

  private fun observeLoadMoreStreamingPosts(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
    // Same redraw as streaming posts, so the last-update time also follows paginated loads.
    liveBlogViewModel.liveDataLoadMoreStreamingPosts.observe(fragmentActivity, Observer {
      if (it?.status != ViewData.Status.SUCCESS) return@Observer

      fillStatusBar(
        liveBlogViewModel.cached?.eventInfo?.statusBar,
        liveBlogViewModel.cached?.eventInfo?.status,
        liveBlogViewModel.cached?.eventInfo?.pbpSort,
        liveBlogViewModel.cached?.postsList
      )
    })
  }

  private fun observeLiveScore(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
    liveBlogViewModel.liveDataLiveScore.observe(fragmentActivity, Observer {
      if (it?.status != ViewData.Status.SUCCESS) return@Observer

      // A null list is treated as empty, and an empty one hides the score card.
      val scoresList = it.data ?: emptyList()
      if (scoresList.isEmpty()) {
        findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score).gone()

        return@Observer
      }

      // Only the first score entry is shown.
      val scores = scoresList.first()
      // The user's own vote marks which team appears as voted; vote counts and percentages come
      // from the ViewModel's votes, not from this emission.
      val playerVote = PlayerVote.safeValueOf(liveBlogViewModel.votes?.userVote)

      findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score)
        .apply {
          teamAId(scores.teamA?.id).teamAPhoto(scores.teamA?.image)
            .teamAAbbreviation(scores.teamA?.abbreviation).teamAScore(scores.teamA?.score)
            .teamAPercentage(liveBlogViewModel.votes?.stats?.player1?.percentage)
            .teamACount(liveBlogViewModel.votes?.stats?.player1?.count)
            .teamAVoted(playerVote == PlayerVote.PLAYER_A)
            .teamBId(scores.teamB?.id).teamBPhoto(scores.teamB?.image)
            .teamBAbbreviation(scores.teamB?.abbreviation).teamBScore(scores.teamB?.score)
            .teamBPercentage(liveBlogViewModel.votes?.stats?.player2?.percentage)
            .teamBCount(liveBlogViewModel.votes?.stats?.player2?.count)
            .teamBVoted(playerVote == PlayerVote.PLAYER_B).enableVote(liveBlogViewModel.cached?.eventInfo?.voting).totalVote(
              liveBlogViewModel.votes?.stats?.total
            ).build()
        }.visible()
    })
  }

  /**
   * Data is a pair of enabled flag and remaining time in milliseconds. A missing flag counts as
   * disabled, and a missing time counts as 0.
   */
  private fun observeCountDown(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
    liveBlogViewModel.liveDataCountDown.observe(fragmentActivity, Observer {
      val pair = it.data
      val isEnable = pair?.first ?: false
      val diff = pair?.second ?: 0L
      if (it?.status != ViewData.Status.SUCCESS || !isEnable) {
        findViewById<ConstraintLayout>(R.id.live_blog_view_count_down_content_root).gone()

        return@Observer
      }

      // Each unit is the full duration in that unit, and the next lines subtract the larger unit
      // to get the part left over.
      val seconds = TimeUnit.MILLISECONDS.toSeconds(diff)
      val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
      val hours = TimeUnit.MILLISECONDS.toHours(diff)
      val days = TimeUnit.MILLISECONDS.toDays(diff)

      // Same value as days; e.g. 90,061,000 ms gives 1 day, 25 hours, 1,501 minutes and 90,061
      // seconds.
      val remainingDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
      // Continuing the example: 25 − 24 = 1 hour, 1,501 − 1,500 = 1 minute and 90,061 − 90,060 = 1
      // second, shown as 1d 1h 1m 1s.
      val remainingHour = (hours - TimeUnit.DAYS.toHours(days)).toInt()
      val remainingMinutes = (minutes - TimeUnit.HOURS.toMinutes(hours)).toInt()
      val remainingSeconds = (seconds - TimeUnit.MINUTES.toSeconds(minutes)).toInt()

      findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_days).text =
        remainingDays.toString()
      // The plural label uses the same number as its box, so it reads "1 day" and not "1 days".
      findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_days).text =
        context.resources.getQuantityString(
          R.plurals.live_blog_view_count_down_text_days, remainingDays
        )

      findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_hour).text =
        remainingHour.toString()
      findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_hour).text =
        context.resources.getQuantityString(
          R.plurals.live_blog_view_count_down_text_hours, remainingHour
        )

      findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_min).text =
        remainingMinutes.toString()
      findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_min).text =
        context.resources.getQuantityString(
          R.plurals.live_blog_view_count_down_text_min, remainingMinutes
        )

      findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_sec).text =
        remainingSeconds.toString()
      findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_sec).text =
        context.resources.getQuantityString(
          R.plurals.live_blog_view_count_down_text_sec, remainingSeconds
        )
    })
  }

  private fun observePlayerVote(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
    liveBlogViewModel.liveDataPlayerVote.observe(fragmentActivity, Observer {
      // Only successful votes refresh; a failed vote leaves the card unchanged.
      if (it?.status != ViewData.Status.SUCCESS) return@Observer

      val playerVote = PlayerVote.safeValueOf(liveBlogViewModel.votes?.userVote)

      // Refresh the vote part of the score card
      findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score)
        .teamAPercentage(liveBlogViewModel.votes?.stats?.player1?.percentage)
        .teamACount(liveBlogViewModel.votes?.stats?.player1?.count)
        .teamAVoted(playerVote == PlayerVote.PLAYER_A)
        .teamBPercentage(liveBlogViewModel.votes?.stats?.player2?.percentage)
        .teamBCount(liveBlogViewModel.votes?.stats?.player2?.count)
        .teamBVoted(playerVote == PlayerVote.PLAYER_B)
        .totalVote(liveBlogViewModel.votes?.stats?.total)
        .build()
    })
  }
}
