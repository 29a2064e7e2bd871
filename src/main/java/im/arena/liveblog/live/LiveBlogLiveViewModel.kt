/*
 * Sends a user's reaction or poll vote for a live blog post to the realtime repository and reports
 * each request's progress to the UI through one single-event LiveData per action. Each action
 * method subscribes to the repository call and adds the subscription to a shared
 * CompositeDisposable. It posts LOADING when the subscription starts, then sets SUCCESS with
 * enough data to find the affected post or poll option, or ERROR with the throwable. The ViewModel
 * clears the shared container when it is destroyed.
 */
package im.arena.liveblog.live

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import im.arena.commons.MutableSingleLiveData
import im.arena.commons.ViewData
import im.arena.realtimedata.RealTimeData
import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class LiveBlogLiveViewModel : ViewModel(), LifecycleObserver {
    /**
     * Holds the subscription from every action call so that onCleared can drop them all at once
     * and no callback writes to LiveData after the ViewModel is gone.
     */
    private val compositeDisposable = CompositeDisposable()

    // Post -> Poll Vote
    internal val liveDataPollVote: MutableSingleLiveData<ViewData<Pair<String, Int>>> = MutableSingleLiveData<ViewData<Pair<String, Int>>>()

    // Post -> Reaction -> Thumbs up
    internal val liveDataThumbsUp: MutableSingleLiveData<ViewData<Int>> = MutableSingleLiveData<ViewData<Int>>()

    // Post -> Reaction -> Thumbs down
    internal val liveDataThumbsDown: MutableSingleLiveData<ViewData<Int>> = MutableSingleLiveData<ViewData<Int>>()

    // Post -> Reaction -> Claps
    internal val liveDataClaps: MutableSingleLiveData<ViewData<Int>> = MutableSingleLiveData<ViewData<Int>>()

    //Post -> Reaction -> Thumbs up
    internal fun thumbsUp(
        indexPost: Int,
        publisherId: String?,
        itemId: String?,
        postId: String?,
        eventId: String?,
        userId: String
    ) {
        compositeDisposable.add(
            RealTimeData.instance().reactionsRepository
                .saveThumbsUpByFirebase(
                    publisherId,
                    itemId,
                    postId,
                    eventId,
                    userId
                )
                .doOnSubscribe {
                    // postValue hands LOADING to the main thread asynchronously, while the result
                    // callbacks below assign value directly.
                    liveDataThumbsUp.postValue(ViewData(ViewData.Status.LOADING))
                }.subscribe(
                    {
                        // The success payload is the caller's post index rather than server data,
                        // so the observer can update that row alone; thumbsUp(3, ...) yields
                        // SUCCESS with 3.
                        liveDataThumbsUp.value =
                            ViewData(ViewData.Status.SUCCESS, indexPost)
                    },
                    {
                        // Errors carry no data, only the throwable, so observers must not read the
                        // index on ERROR.
                        liveDataThumbsUp.value = ViewData(ViewData.Status.ERROR, null, it)
                    }
                )
        )
    }

    //Post -> Reaction -> Thumbs down
    internal fun thumbsDown(
        indexPost: Int,
        publisherId: String?,
        itemId: String?,
        postId: String?,
        eventId: String?,
        userId: String
    ) {
        // Same flow as thumbsUp, but it calls the thumbs-down save and reports through
        // liveDataThumbsDown.
        compositeDisposable.add(
            RealTimeData.instance().reactionsRepository
                .saveThumbsDownByFirebase(
                    publisherId,
                    itemId,
                    postId,
                    eventId,
                    userId
                )
                .doOnSubscribe {
                    liveDataThumbsDown.postValue(ViewData(ViewData.Status.LOADING))
                }
                .subscribe(
                    {
                        liveDataThumbsDown.value =
                            ViewData(ViewData.Status.SUCCESS, indexPost)
                    },
                    {
                        liveDataThumbsDown.value = ViewData(ViewData.Status.ERROR, null, it)
                    }
                )
        )
    }

    //Post -> Reaction -> Claps
    internal fun claps(
        indexPost: Int,
        publisherId: String?,
        itemId: String?,
        eventId: String?,
        userId: String
    ) {
        // Unlike the thumbs reactions, the clap save receives no postId; indexPost still only
        // travels back in the SUCCESS value.
        compositeDisposable.add(
            RealTimeData.instance().reactionsRepository
                .saveClapByFirebase(
                    publisherId,
                    itemId,
                    eventId,
                    userId
                )
                .doOnSubscribe {
                    liveDataClaps.postValue(ViewData(ViewData.Status.LOADING))
                }
                .subscribe(
                    {
                        liveDataClaps.value = ViewData(ViewData.Status.SUCCESS, indexPost)
                    },
                    {
                        liveDataClaps.value = ViewData(ViewData.Status.ERROR, null, it)
                    }
                )
        )
    }

    //Post -> Poll -> Vote
    internal fun pollVote(
        indexVote: Int,
        publisherId: String?,
        itemId: String,
        eventId: String?,
        userId: String
    ) {
        compositeDisposable.add(
            RealTimeData.instance().pollRepository.savePollByFirebase(
                indexVote,
                publisherId,
                itemId,
                eventId,
                userId
            ).doOnSubscribe {
                // A poll vote follows the same LOADING, SUCCESS or ERROR sequence, but it reports
                // through liveDataPollVote.
                liveDataPollVote.postValue(ViewData(ViewData.Status.LOADING))
            }.subscribe(
                {
                    // Both the poll item and the chosen option come back, so a vote for option 2
                    // on item X emits SUCCESS with the pair (X, 2).
                    liveDataPollVote.value = ViewData(ViewData.Status.SUCCESS, Pair(itemId, indexVote))
                },
                {
                    liveDataPollVote.value = ViewData(ViewData.Status.ERROR, null, it)
                }
            )
        )
    }

    override fun onCleared() {
        // clear disposes every pending subscription, so a save still running when the screen
        // closes delivers no result here.
        compositeDisposable.clear()
        super.onCleared()
    }
}
