/*
 * Shared Compose helpers: a bottom sheet overlay, placeholder screens for empty, error and loading
 * states, loading and two-button message dialogs, a lifecycle observer effect, a show-once
 * tracking effect, a multi-touch transform detector and small extension functions. The
 * placeholders all centre a column of image or indicator over tip-coloured text, with fallback
 * text when none is given. The bottom sheet and the message dialog's buttons take taps through
 * noRippleClickable, so they get no ripple. LifecycleEffect writes every event to the file-level
 * logger, which getLifecycleLogger also hands out. The gesture detector runs inside a pointer
 * input scope and sends callers per-event deltas once movement passes touch slop.
 */
package com.dradenor.doc_common.util

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.dradenor.doc_common.R
import logging.Logger
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.request.ImageRequest
import com.dradenor.doc_common.ui.theme.LoadingTextColor
import com.dradenor.doc_common.ui.theme.TipTextColor
import com.dradenor.doc_common.ui.widget.RotatingComposeView
import tracking.EventTracker
import kotlin.math.PI
import kotlin.math.abs

object ComposeExtKt {
    /**
     * JvmStatic exposes the lambda as a static getter for Java callers; the composable draws the
     * loading drawable stretched with FillBounds to whatever size its parent gives it.
     */
    @JvmStatic
    val composableLambda = composableLambdaInstance(-985540643, false, @Composable {
        Image(
            painter = painterResource(R.drawable.dcl_ic_loading),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.Center,
            contentScale = ContentScale.FillBounds,
            alpha = 1.0f,
            colorFilter = null,
        )
    })
}

/**
 * One logger with the "LifecycleEffect" tag is shared by every LifecycleEffect call, so the
 * messages of all screens appear under that tag, told apart only by the name argument.
 */
private val lifecycleLogger = Logger.getLogger("LifecycleEffect")
/**
 * Returns the same instance LifecycleEffect uses, so callers' messages land under the same tag.
 */
fun getLifecycleLogger(): Logger = lifecycleLogger

/**
 * 底部弹窗Dialog
 * @param visible Boolean 是否可见
 * @param dismissOnBackPress Boolean  是否可点击返回键取消
 * @param dismissOnClickOutside Boolean 是否可点击空白区域取消
 * @param backGroundClickable Boolean  背景是否可点击
 * @param dimAmount Float 背景遮罩透明度
 * @param onDismiss (() -> Unit)? 弹窗消失回调
 * @param content 弹窗内容
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun CommonBottomSheetDialog(
    visible: Boolean = true,
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    backGroundClickable: Boolean = true,
    dimAmount: Float = 0.6F,
    onDismiss: (() -> Unit)? = null,
    content: @Composable (BoxScope.() -> Unit)
) {
    // Only the dimmed backdrop fades; the inner box adds its own slide through animateEnterExit,
    // which is driven by this same visibility transition, so fade and slide start and end
    // together.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The backdrop alpha is dimAmount, so the default 0.6 draws black at 60% opacity; when
        // backGroundClickable is false no click handler is attached and the modifier chain is
        // returned unchanged.
        Box(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(color = Color(0f,0f,0f,dimAmount))
                .run { if (backGroundClickable) noRippleClickable {  if (dismissOnClickOutside) onDismiss?.invoke() } else this }
        ) {
            // The sheet is pinned to the bottom, and the offset lambdas return its full measured
            // height, so it slides in from exactly its own height below its resting place and
            // leaves the same way.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(alignment = Alignment.BottomCenter)
                    .animateEnterExit(
                        enter = slideInVertically(initialOffsetY = { it }),
                        exit = slideOutVertically(targetOffsetY = { it })
                    )
            ) {
                content()
            }
        }

    }
    // The back handler exists only while visible, so once hidden, back presses reach other
    // handlers; with dismissOnBackPress false it is still registered but disabled and intercepts
    // nothing.
    if (visible) {
        BackHandler(onBack = { onDismiss?.invoke() }, enabled = dismissOnBackPress)
    }
}




/**
 * The tips text is also the image's content description, so screen readers read the same message
 * for the picture.
 */
@Composable
fun commonEmptyView(
    imageId:Int = R.drawable.dcl_ic_list_empty,
    tips:String = "暂无数据"
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Image(
                painter = painterResource(id = imageId),
                contentDescription = tips
            )
            Text(
                text = tips,
                modifier = Modifier.padding(16.dp),
                color = TipTextColor,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Same layout as the empty view, but the text sets no TextAlign, so a message that wraps is
 * start-aligned within the column.
 */
@Composable
fun CommonErrorView(
    imageId:Int = R.drawable.uxc_empty_network_error,
    content:String = "网络异常"
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Image(
                painter = painterResource(id = imageId),
                contentDescription = content
            )
            Text(
                text = content,
                modifier = Modifier.padding(16.dp),
                color = TipTextColor,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * 加载中对话框
 * @param onDismissRequest () -> Unit
 * @param loadingContent String
 * @param properties DialogProperties
 */
@Composable
fun CommonLoadingDialog(
    onDismissRequest: () -> Unit = {},
    loadingContent:String = "",
    properties: DialogProperties = DialogProperties()
) {
    // 加载中对话框
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties
    ) {
        // Fixed 102 by 94 dp white card with 8 dp corners; long loading text has no maxLines and
        // can be clipped by this size.
        Box(
            modifier = Modifier
                .width(102.dp)
                .height(94.dp)
                .background(
                    Color.White,
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The loading drawable is passed as the content lambda of RotatingComposeView
                // inside a 36 dp square.
                RotatingComposeView(
                    modifier = Modifier
                        .width(36.dp)
                        .height(36.dp),
                    {
                        Image(
                            painter = painterResource(id = R.drawable.dcl_ic_loading),
                            contentDescription = null
                        )
                    },
                    900
                )
                // An empty loadingContent, the default, falls back to the dcl_loading string
                // resource; isNullOrEmpty on this non-null String only tests for empty.
                Text(
                    text = if (loadingContent.isNullOrEmpty()) {
                        stringResource(id = R.string.dcl_loading)
                    } else {
                        loadingContent
                    },
                    modifier = Modifier.padding(top = 12.dp),
                    color = TipTextColor,
                    fontSize = 14.sp
                )
            }
        }
    }

}


/**
 *
 * @param leftResId Int? 取消所使用的字符串资源id
 * @param rightResId Int? 确定所使用的字符串资源id
 * @param hasTitleLine Boolean 标题是否只有一行
 */
@Composable
fun CommonMessageDialog(
    onDismissRequest: () -> Unit,
    title:String? = null,
    content:String? = null,
    buttonNegativeText: String? = null,
    buttonPositiveText: String? = null,
    onLeftButtonClick: (() -> Unit)? = null,
    onRightButtonClick: (() -> Unit)? = null,
    leftResId:Int? = null,
    rightResId:Int? = null,
    hasTitleLine:Boolean = false,
    properties: DialogProperties = DialogProperties()
) {

    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties
    ) {
        // The ConstraintLayout fills the dialog's width, and its corner radius comes from the
        // shared pop-layer dimension resource so it matches other popups.
        ConstraintLayout(modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    dimensionResource(id = R.dimen.common_pop_layer_corner_radius)
                )
            )
        ) {
            val (titleText, contentText, leftButton, rightButton) = createRefs()
            // A null title is drawn as empty text but still takes its 24 dp top margin; when
            // hasTitleLine is true the title is cut to one line with an ellipsis, otherwise it may
            // wrap freely.
            Text(
                text = title ?: "",
                modifier = Modifier.constrainAs(titleText) {
                    top.linkTo(parent.top, margin = 24.dp)
                    start.linkTo(parent.start, margin = 20.dp)
                    end.linkTo(parent.end, margin = 20.dp)
                    width = Dimension.fillToConstraints
                },
                fontSize = 17.sp,
                textAlign = TextAlign.Center,
                maxLines = if (hasTitleLine) 1 else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis
            )
            // The content hangs 12 dp below the title and spans the width between 20 dp side
            // margins, centred.
            Text(
                text = content ?: "",
                modifier = Modifier.constrainAs(contentText) {
                    top.linkTo(titleText.bottom, margin = 12.dp)
                    start.linkTo(parent.start, margin = 20.dp)
                    end.linkTo(parent.end, margin = 20.dp)
                    width = Dimension.fillToConstraints
                },
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            // Label precedence is the explicit string, then the resource id, then empty text, so
            // buttonNegativeText wins even if leftResId is also set.
            Text(
                text = buttonNegativeText ?: leftResId?.let { stringResource(id = it) } ?: "",
                modifier = Modifier
                    .constrainAs(leftButton) {
                        // The two buttons link start and end to each other, forming a horizontal
                        // chain; with fillToConstraints on both, they split the row into two equal
                        // halves.
                        top.linkTo(contentText.bottom, margin = 24.dp)
                        start.linkTo(parent.start)
                        end.linkTo(rightButton.start)
                        // Linking both buttons to the parent bottom makes the layout's height end
                        // at the buttons, so the dialog wraps its content.
                        bottom.linkTo(parent.bottom)
                        width = Dimension.fillToConstraints
                    }
                    .noRippleClickable { onLeftButtonClick?.invoke() }
                    .padding(vertical = 14.dp),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Text(
                text = buttonPositiveText ?: rightResId?.let { stringResource(id = it) } ?: "",
                modifier = Modifier
                    .constrainAs(rightButton) {
                        top.linkTo(contentText.bottom, margin = 24.dp)
                        start.linkTo(leftButton.end)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.fillToConstraints
                    }
                    .noRippleClickable { onRightButtonClick?.invoke() }
                    .padding(vertical = 14.dp),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }

}



/**
 * Indeterminate spinner over a message, falling back to the dcl_loading string when message is
 * empty, like the loading dialog but inline and using LoadingTextColor.
 */
@Composable
fun commonLoadingView(
    message:String = ""
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .width(36.dp)
                    .height(36.dp)
            )
            Text(
                text = if (message.isNullOrEmpty()) {
                    stringResource(id = R.string.dcl_loading)
                } else {
                    message
                },
                modifier = Modifier.padding(top = 12.dp),
                color = LoadingTextColor,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * 使用DisposableEffect来注册组件的生命周期事件，在生命周期变更时触发对应的回调
 * 生命周期onCreate的回调 onCreate
 * 生命周期onStart的回调 onStart
 * 生命周期onResume的回调 onResume
 * 生命周期onPause的回调 onPause
 * 生命周期onStop的回调 onStop
 * 生命周期onDestroy的回调 onDestroy
 */
@Composable
fun LifecycleEffect(
    name:Any? = null,
    onCreate: (() -> Unit)? = null,
    onStart: (() -> Unit)? = null,
    onResume: (() -> Unit)? = null,
    onPause: (() -> Unit)? = null,
    onStop: (() -> Unit)? = null,
    onDestroy: (() -> Unit)? = null,
) {

    // The owner comes from the composition, normally the hosting activity, fragment or navigation
    // entry, so events follow that owner rather than this composable.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner only: a new owner removes the old observer and adds a fresh one, but
    // lambdas and name passed in later recompositions with the same owner are not picked up,
    // because the observer captured the first ones.
    DisposableEffect(lifecycleOwner) {
        // Each event is logged with name and then forwarded to the matching optional callback; the
        // else branch only logs and is reached just for ON_ANY.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    lifecycleLogger.debug("---$name ON_CREATE ---")
                    onCreate?.invoke()
                }
                Lifecycle.Event.ON_START -> {
                    lifecycleLogger.debug("---$name ON_START ---")
                    onStart?.invoke()
                }
                Lifecycle.Event.ON_RESUME -> {
                    lifecycleLogger.debug("---$name ON_RESUME ---")
                    onResume?.invoke()

                }
                Lifecycle.Event.ON_PAUSE ->  {
                    lifecycleLogger.debug("---$name ON_PAUSE ---")
                    onPause?.invoke()
                }
                Lifecycle.Event.ON_STOP ->  {
                    lifecycleLogger.debug("---$name ON_STOP ---")
                    onStop?.invoke()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    lifecycleLogger.debug("---$name ON_DESTROY ---")
                    onDestroy?.invoke()
                }
                else ->   lifecycleLogger.debug("---$name else  $event ---")
            }
        }
        lifecycleLogger.debug("---$name addObserver ---")
        // A newly added observer has the events up to the current state replayed to it, so adding
        // it while the owner is RESUMED fires onCreate, onStart and onResume at once, in that
        // order.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Runs when this composable leaves composition or the owner changes; removing the observer
        // delivers no further events, so onPause or onStop are not called on removal.
        onDispose {
            lifecycleLogger.debug("---$name removeObserver ---")
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * 出现的时候统计一次
 * enabled 为true的时候会执行 put 进行埋点
 */
@Composable
fun StatShowed(enabled: Boolean,stat:String,vararg params: String) {
    // 使用LaunchedEffect触发统计方法
    LaunchedEffect(enabled){
        // LaunchedEffect is keyed on enabled only, so the event fires on entry with enabled true
        // and again on each false to true flip; recompositions that change only stat or params do
        // not fire it again.
        if (enabled){
            EventTracker.put(stat,*params)
        }
    }
}


/**
 * 监听所有手指抬起allPointerUp 恢复状态
 * @receiver PointerInputScope
 * @param panZoomLock Boolean
 * @param allPointerUp () -> Unit 所有手指抬起
 * @param onGesture 手势回调：中心点、平移、缩放、旋转; false leaves the move unconsumed
 */
suspend  fun PointerInputScope.detectCustomTransformGestures(
    panZoomLock: Boolean = false,
    allPointerUp: () -> Unit = {},
    onGesture: (centroid: Offset, pan: Offset, zoom: Float, rotation: Float) -> Boolean
) {
    // Each pass of forEachGesture handles one gesture from first down until release, so all the
    // state below resets for every new touch sequence.
    forEachGesture {
        awaitPointerEventScope {
            var rotation = 0f
            var zoom = 1f
            var pan = Offset.Zero
            var pastTouchSlop = false
            val touchSlop = viewConfiguration.touchSlop
            var lockedToPanZoom = false

            // requireUnconsumed false lets the gesture start even when a child already consumed
            // the down, for example a clickable item inside the zoomable area.
            awaitFirstDown(requireUnconsumed = false)
            // The loop ends when all pointers are up or when any change arrives already consumed
            // by another handler; allPointerUp runs after the loop in both cases.
            do {
                val event = awaitPointerEvent()
                val canceled = event.changes.any { it.isConsumed }
                if (!canceled) {
                    val zoomChange = event.calculateZoom()
                    val rotationChange = event.calculateRotation()
                    val panChange = with(event.calculatePan()) {
                        if (panZoomLock) {
                            // With panZoomLock the pan keeps only its dominant axis: (3, -5)
                            // becomes (0, -5), and a tie such as (4, 4) keeps y.
                            if (abs(x) * abs(x) > abs(y) * abs(y)) {
                                Offset(x, 0f)
                            } else {
                                Offset(0f, y)
                            }
                        } else {
                            this
                        }
                    }

                    // Before slop, changes pile up so that many small moves can together cross the
                    // threshold.
                    if (!pastTouchSlop) {
                        zoom *= zoomChange
                        rotation += rotationChange
                        pan += panChange

                        val centroidSize  = event.calculateCentroidSize(useCurrent = false)
                        // Rotation in degrees becomes arc length at the centroid radius: 10
                        // degrees with a centroid size of 100 px gives 10 × π × 100 / 180, about
                        // 17.5 px, comparable to touchSlop in pixels.
                        val rotationMotion =  abs(rotation * PI.toFloat() * centroidSize / 180f)
                        // Zoom motion scales the deviation from 1 by the spread of the fingers: a
                        // cumulative zoom of 1.2 with size 100 px gives 20 px.
                        val zoomMotion = abs(1 - zoom) * centroidSize
                        val panMotion = pan.getDistance()

                        if (rotationMotion > touchSlop || zoomMotion > touchSlop || panMotion > touchSlop) {
                            pastTouchSlop = true
                            // Rotation is locked out for the rest of the gesture only if
                            // panZoomLock is set and rotation was not what crossed the slop; this
                            // flag is never reset within a gesture.
                            lockedToPanZoom = rotationMotion < touchSlop && panZoomLock
                        }
                    }

                    // The check follows the slop block, so the event that first crosses slop is
                    // itself reported, with that event's deltas only, not the amounts accumulated
                    // before it.
                    if (pastTouchSlop) {
                        val centroid = event.calculateCentroid(useCurrent = false)
                        val effectiveRotation = if (lockedToPanZoom) 0f else rotationChange
                        var consume = true
                        // When no delta is left, rotation having been zeroed by the lock,
                        // onGesture is skipped and consume stays true, so any moved pointers are
                        // still consumed.
                        if (effectiveRotation != 0f ||
                            zoomChange != 1f ||
                            panChange != Offset.Zero
                        ) {
                            consume = onGesture(centroid, panChange, zoomChange, effectiveRotation)
                        }
                        // Only moved pointers are consumed once past slop, so parents and siblings
                        // can still see taps and presses; a move onGesture declines (a page dragged
                        // past its edge) is left to the parent, the pager.
                        event.changes.forEach {
                            if (consume && it.positionChanged()) {
                                it.consume()
                            }
                        }
                    }
                }
            } while (!canceled && event.changes.any { it.pressed })
            // 所有手指抬起
            allPointerUp.invoke()
        }
    }
}

/**
 * Builds a Coil request that uses this string as its data with ARGB_8888 bitmaps; it is not
 * remembered, so a new request object is made on each recomposition.
 */
@Composable
fun String.buildImageRequest(): ImageRequest {
    return ImageRequest.Builder(LocalContext.current)
        .data(this)
        .bitmapConfig(Bitmap.Config.ARGB_8888).build()
}

/**
 * Converts through the current Density, dividing by the font scale: 16.dp gives 16.sp at font
 * scale 1 and 8.sp at font scale 2, so the text keeps its dp size whatever the user's font
 * setting.
 */
@Composable
fun Dp.dpToSp() = with(LocalDensity.current) {
    this@dpToSp.toSp()
}

/**
 * composed gives each call site its own remembered interaction source, and indication null removes
 * the ripple while the click, semantics and focus behaviour of clickable stay.
 */
fun Modifier.noRippleClickable(
    onClick: () -> Unit
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    this.clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = { onClick() })
}
