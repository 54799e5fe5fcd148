/*
 * Shows a screen of floating bubbles that can be collected. setTreasureList sorts the items
 * descending and resets all state, then shows up to ten of them as bubbles and queues the rest in
 * pendingBalls. The three highest items sit at fixed spots with a light column under each; the
 * rest take random slots from ten paired X/Y ratios, and each slot is used once. A
 * self-rescheduling Handler loop moves every view in ballViews up and down within a wobble range,
 * using origin, speed and direction tags that must be set before the view joins the list.
 * Collecting a bubble brings in the next queued item at the clicked spot, and a default bubble
 * appears once every item is collected.
 */
package com.belveria.wallet.fragment.antForest;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.TreasureListDao;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.example.administrator.viewexplosion.ExplosionField;
import com.example.administrator.viewexplosion.ParticleFactories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 蚂蚁森林样式的气泡视图
 */

public class AntForestView extends FrameLayout {
    /**
     * Codes passed to addBall as the bubble's index in the sorted active list, so the three
     * highest items get the biggest, middle and little layouts; index 3 and up gets the common
     * layout, and -1 marks a queued or default bubble.
     */
    private final static int littleType = 2,
            middleType = 1,
            biggestType = 0;
    private static final String TAG = "AntForestView";

    // 上下移动的最大幅度
    private final int maxWobble = 20;
    // 上下摆动的最小偏移量
    private final int minOffset = 0;

    /**
     * Wait in ms after showBalls before the first wobble frame; it equals animDuration, so
     * movement starts once the appear animation has had time to end.
     */
    private final int frameDelay = 800;
    // 出现、消失动画时长
    private final int animDuration = 800;
    private final int initialCount = 10;

    /**
     * Lets onBallDisappearEnd show the default bubble only once per list; resetState sets it
     * again.
     */
    private boolean defaultPending = true;

    // 随机的速度
    private List<Float> speeds = Arrays.asList(0.45f, 0.5f, 0.55f, 0.6f, 0.65f);

    // 屏幕上可显示的最大可点击气泡个数，如果超出此值，其余气泡等待已显示的气泡消失后再显示
    private int visibleLimit = 10;

    /**
     * Read from shared preferences under "is_authen" only while false, or set directly by
     * setAuthen; decides whether a click collects a bubble or only calls onFinish.
     */
    private boolean authenticated = false;

    /**
     * Runs on the thread that created the view: each message moves every bubble and queues the
     * next one 12 ms later, so the loop runs until releaseBalls removes the messages with what 0.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            moveBalls();
            animHandler.sendEmptyMessageDelayed(0, 12);
        }
    };

    /**
     * Chooses the text of the default bubble in setDefaultViewLocation.
     */
    private boolean miningEnabled = true;

    /**
     * Gets onSuccess with the collected item, onFinish for a click while not authenticated, and
     * onCancel for a click on the default bubble; setTreasureList must supply it before any click.
     */
    private ValidationCallback<TreasureListDao.TreasureInfo> clickListener;

    private LayoutInflater inflater;
    private int ballHeight;
    private int ballWidth;
    private int contentWidth;
    private int contentHeight;
    // 当前森林所有面积里所有气泡总数
    private int totalCount;
    private StopListener stopListener;
    private boolean pendingFlag;
    // 收能量点击时气泡消失的位置 ，目前就是x轴的左上角
    private int disappearY;
    private int disappearX;
    // 点击的球的当前x，y轴
    private float clickedX;
    private float clickedY;
    // 当前List中的数据要展示的数据，排序后倒序
    private List<TreasureListDao.TreasureInfo> activeBalls = new ArrayList<>();
    // 等待在动画结束后，动态展示的数据
    private List<TreasureListDao.TreasureInfo> pendingBalls = new ArrayList<>();
    // 当前展示在屏幕上的所有气泡View
    private List<View> ballViews = new ArrayList<>();
    // 用户 已采集的气泡
    public List<TreasureListDao.TreasureInfo> collectedBalls = new ArrayList<>();
    // 随机对象
    private Random random = new Random();
    /**
     * Ten slot positions as fractions of the content size; entry k of both lists forms one pair,
     * and there are as many slots as visibleLimit, so each visible bubble can get its own slot.
     */
    private List<Float> defaultXRatios = Arrays.asList(0.085f, 0.173f, 0.26f, 0.353f, 0.44f, 0.59f, 0.69f, 0.78f, 0.87f, 0.95f);
    private List<Float> defaultYRatios = Arrays.asList(0.293f, 0.312f, 0.33f, 0.353f, 0.368f, 0.387f, 0.405f, 0.423f, 0.44f, 0.46f);

    /**
     * Slots still free for this list; setRandomLocation removes the same index from both copies to
     * keep the pairs aligned, and resetState restores all ten.
     */
    private List<Float> availableXRatios = new ArrayList<>(defaultXRatios);

    private List<Float> availableYRatios = new ArrayList<>(defaultYRatios);

    /**
     * Latest light column added for each fixed bubble type, or null until showLightColumn creates
     * one.
     */
    private View biggestLight, middleLight, littleLight;

    public AntForestView(Context context) {
        this(context, null);
    }

    public AntForestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AntForestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflater(context);
    }

    private void initInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each frame moves a bubble by its speed tag, up when the direction tag is true. Past
     * maxWobble below its origin it is clamped and turned upward; past maxWobble above it is
     * clamped, given a new random speed and turned downward. Example: origin 300, speed 0.5,
     * moving up, reaches 280 after 40 frames; the next step to 279.5 gives offset -20.5, so Y is
     * set back to 280 and the bubble starts down.
     */
    private void moveBalls() {
        int size = ballViews.size();
        for (int i = 0; i < size; i++) {
            View view = ballViews.get(i);
            float spe = (float) view.getTag(R.string.string_origin_spe);
            float originLocationY = (float) view.getTag(R.string.string_origin_location);
            float currentY;
            if ((boolean) view.getTag(R.string.string_origin_direction)) { //上移动
                currentY = view.getY() - spe;
            } else { //下移动
                currentY = view.getY() + spe;
            }
            float offset = currentY - originLocationY;
            if (offset > maxWobble) {
                currentY = originLocationY + maxWobble;
                view.setTag(R.string.string_origin_direction, true);
            } else if (offset < -maxWobble) {
                currentY = originLocationY - maxWobble;
                view.setTag(R.string.string_origin_spe, speeds.get(random.nextInt(speeds.size())));
                view.setTag(R.string.string_origin_direction, false);
            }
            view.setY(currentY);
        }
    }


    /**
     * 每次进入该方法都会先重置所有状态，再按排序后的倒序展示传入的气泡，
     * 超过上限的气泡进入等待队列，等已显示的气泡消失后再依次展示
     */
    public void setTreasureList(List<TreasureListDao.TreasureInfo> list, boolean miningEnabled, ValidationCallback cb) {
        // A null or empty list becomes an empty list, which makes showBalls add the default
        // bubble.
        if (list == null || list.size() == 0) {
            list = new ArrayList<>();
        }
        this.miningEnabled = miningEnabled;
        clickListener = cb;
        // Sorting by the items' natural order and then reversing puts the largest first, so it
        // gets the biggest layout; the caller's list is sorted in place.
        Collections.sort(list);
        Collections.reverse(list);
        // Reset before counting, because releaseBalls() also stops the frame loop and fires
        // StopListener.onExitAnimate().
        resetState();
        // The default bubble appears once this many distinct items have been collected.
        totalCount = list.size();
        limitVisibleBalls(list);
        showBalls();
    }

    /**
     * 每次刷新或者进入时，完全重置所记录的状态数据
     */
    private void resetState() {
        // releaseBalls must run first: it stops the frame loop and removes the views before the
        // lists are replaced.
        releaseBalls();
        defaultPending = true;
        // A new list rather than clear(), because activeBalls may be a subList view, and clearing
        // it would remove items from the previous caller's list.
        activeBalls = new ArrayList<>();
        ballViews.clear();
        pendingBalls.clear();
        collectedBalls.clear();
        // 这些位置会发生变动的
        availableXRatios = new ArrayList<>(defaultXRatios);
        availableYRatios = new ArrayList<>(defaultYRatios);
    }

    /**
     * 带动画的效果展示到屏幕
     */
    private void showBalls() {
        // Deferred with post; every position is computed from contentWidth and contentHeight,
        // which stay 0 until onSizeChanged has run.
        post(new Runnable() {
            @Override
            public void run() {
                if (activeBalls == null || activeBalls.size() == 0) {
                    // With nothing to show, a placeholder item is added as type -1 in place of any
                    // bubbles.
                    TreasureListDao.TreasureInfo dailyWaterBallBean = (new TreasureListDao()).new TreasureInfo(true);
                    removeAllViews();
                    addBall(dailyWaterBallBean, -1);
                } else {
                    for (int i = 0; i < activeBalls.size(); i++) {
                        TreasureListDao.TreasureInfo entity = activeBalls.get(i);
                        addBall(entity, i);
                    }
                }
                // Restarts the wobble loop that resetState stopped.
                animHandler.sendEmptyMessageDelayed(0, frameDelay);
            }
        });
    }

    /**
     * 只要超过当前设定上限，activeList中只保留上限的数据，其余放入等待队列
     */
    private void limitVisibleBalls(List<TreasureListDao.TreasureInfo> list) {
        // Example: 13 items make activeBalls a view of items 0 to 9 and queue items 10 to 12 in
        // order; removing from activeBalls later also removes from the underlying list.
        if (list.size() > visibleLimit) {
            activeBalls = list.subList(0, visibleLimit);
            for (int i = visibleLimit; i < list.size(); i++) {
                pendingBalls.add(list.get(i));
            }
        } else {
            activeBalls = list;
        }
    }

    /**
     * 按类型创建气泡View并添加到容器
     */
    public void addBall(TreasureListDao.TreasureInfo ball, int type) {
        // The layout for the type is inflated and filled first. For a default item that view is
        // replaced by the default layout, which gets its text and click handler in
        // setDefaultViewLocation and no explosion. Queued items (type -1) take the last clicked
        // position, and the rest get a fixed or random slot. Each view then fades in and joins
        // ballViews, so the frame loop moves it.
        View ballView;
        if (type == biggestType) {
            ballView = inflater.inflate(R.layout.layout_star_ball_biggest, this, false);
        } else if (type == middleType) {
            ballView = inflater.inflate(R.layout.layout_star_ball_middle, this, false);
        } else if (type == littleType) {
            ballView = inflater.inflate(R.layout.layout_star_ball_little, this, false);
        } else { //普通圆球
            ballView = inflater.inflate(R.layout.layout_star_ball_common, this, false);
        }
        fillBallView(ball, ballView);
        if (ball.isDefault) {
            ballView = inflater.inflate(R.layout.layout_star_ball_default, this, false);
            setDefaultViewLocation(ballView);
        } else {
            setExplosionListener(ball, type, ballView);
            if (type == -1) { //等待队列中的气泡，放在上次点击的位置
                setViewLocation(ballView);
            } else {
                setRandomLocation(ballView, type);
            }
        }
        addView(ballView);
        setViewAnimation(ballView);
        ballViews.add(ballView);
    }

    /**
     * 设置气泡的爆炸效果及其点击处理
     */
    private void setExplosionListener(final TreasureListDao.TreasureInfo ball,
                                      final int type,
                                      final View ballView) {
        // The preference is read only while the flag is false, so once it is true it stays true
        // until setAuthen changes it.
        if (!authenticated && getContext() != null) {
            authenticated = SpUtil.getBoolean2(getContext(), "is_authen", false);
        }
        playExplosion(ballView, authenticated, new ExplosionField.OnExplosionListener() {
            @Override
            public void onExplosionEnd() {
                // Called when the explosion ends; removes the view and brings in the next queued
                // item.
                onBallDisappearEnd(ballView, ball);
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG, "setBallExplosionAnim onClick");
                if (!authenticated) {
                    clickListener.onFinish();
                } else {
                    // The contains check keeps collectedBalls free of duplicates, so its size can
                    // be compared with totalCount.
                    if (!collectedBalls.contains(ball))
                        collectedBalls.add(ball);
                    // Taking the view out of ballViews at once stops the frame loop from moving it
                    // while it explodes.
                    ballViews.remove(ballView);
                    activeBalls.remove(ball);
                    hideLightColumn(type);
                    // Records the click position that the next queued bubble takes.
                    startClickBallDisappearAnim(ballView, ball, type);
                    clickListener.onSuccess(ball);
                }
            }
        });
    }

    /**
     * A new ExplosionField is built for each bubble with the current authentication flag; its
     * listener gets the click and the end of the explosion.
     */
    private void playExplosion(View ballView,
                               boolean isAuth,
                               ExplosionField.OnExplosionListener listener) {
        new ExplosionField(getContext(), isAuth, new ParticleFactories.ExplosionParticleFactory()).
                explode(ballView, listener);
    }

    /**
     * 把气泡信息填入View
     */
    private void fillBallView(TreasureListDao.TreasureInfo ball, View ballView) {
        // Both views must exist in every bubble layout; the text is the item's coinNum, and items
        // flagged isAuthenNotStyle get the super diamond icon.
        TextView ballNumTv = (TextView) ballView.findViewById(R.id.id_tv_waterball);
        ImageView diamondImage = (ImageView) ballView.findViewById(R.id.id_iv_waterball);
        ballNumTv.setText(ball.coinNum);
        if (ball.isAuthenNotStyle) {
            diamondImage.setImageResource(R.mipmap.icon_diamond_super);
        }
        if (ball.isDefault) {
            ballNumTv.setText(ball.coinNum);
        }
    }

    /**
     * 设置点击监听器：已认证时采集该气泡，未认证时通知回调
     *
     * @param type 气泡的类型
     */
    private void setOnClickBall(final View ballView,
                                final TreasureListDao.TreasureInfo ball,
                                final int type) {
        // Same collect-or-reject steps as the onClick in setExplosionListener; a change to one
        // should be matched in the other.
        ballView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "setOnClickBallView onClick");
                if (!authenticated) {
                    clickListener.onFinish();
                } else {
                    if (!collectedBalls.contains(ball))
                        collectedBalls.add(ball);
                    ballViews.remove(ballView);
                    activeBalls.remove(ball);
                    // 成功点击体力球后，将聚光柱消失
                    hideLightColumn(type);
                    startClickBallDisappearAnim(ballView, ball, type);
                    clickListener.onSuccess(ball);
                }
            }
        });
    }

    /**
     * Only the fixed types have a light column, and each reference is null-checked because it
     * exists only after showLightColumn has run for that type.
     */
    private void hideLightColumn(int type) {
        if (type == biggestType) {
            if (biggestLight != null)
                biggestLight.setVisibility(GONE);
        } else if (type == middleType) {
            if (middleLight != null)
                middleLight.setVisibility(GONE);
        } else if (type == littleType) {
            if (littleLight != null)
                littleLight.setVisibility(GONE);
        }
    }

    /**
     * 记录被点击气泡的位置，作为消失位置
     */
    private void startClickBallDisappearAnim(View ballView, final TreasureListDao.TreasureInfo ball,
                                             final int type) {
        // Only stores positions and starts no animation: clickedX and clickedY are where the next
        // queued bubble appears, and the disappear point is the click's x with y 0.
        LogUtils.d(TAG, "startClickBallDisappearAnim——>" + type);
        clickedX = ballView.getX();
        clickedY = ballView.getY();
        setViewDisappearLocation(new int[]{(int) clickedX, 0});
    }


    /**
     * 在结束时，看一下是否存在待处理的队列，如果有，取出第一个添加并从等待队列中移除
     */
    private void onBallDisappearEnd(View ballView, TreasureListDao.TreasureInfo ball) {
        LogUtils.d(TAG, "onBallDisappearAnimEnd");
        // Removes the view and reports its coins, then either places the oldest queued item at the
        // clicked spot or, when the queue is empty, checks whether every item has been collected.
        removeView(ballView);
        if (stopListener != null)
            stopListener.onCoinCollected(ball.coinNum);
        if (!pendingBalls.isEmpty()) {
            addBall(pendingBalls.get(0), -1);
            pendingBalls.remove(0);
        } else if (defaultPending) {
            // Example: for a list of 12, the default bubble appears after the 12th distinct item
            // is collected, once the last queued item has also been shown and taken.
            if (totalCount == collectedBalls.size()) {
                defaultPending = false;
                // 最后一个气泡消失时，清空所有View，并展示默认气泡
                removeAllViews();
                showLightColumn(biggestType);
                addBall(getDefaultWaterBallBean(), -1);
            }
        }
    }


    /**
     * Each bubble starts invisible at zero scale and grows to full size over animDuration.
     */
    private void setViewAnimation(View ballView) {
        ballView.setAlpha(0.0f);
        ballView.setScaleX(0.0f);
        ballView.setScaleY(0.0f);

        ballView.animate()
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(animDuration).start();
    }

    /**
     * 设置气泡的位置：类型0-2放在固定位置并展示对应的聚光柱，
     * 其余气泡从剩余的位置中随机取一个
     *
     * @param type 气泡的类型
     */
    private void setRandomLocation
    (View ballView, int type) {
        // A slot index is drawn for every non-negative type, fixed types 0 to 2 included, and that
        // slot is removed at the end, so each placed bubble uses up one of the ten slots. nextInt
        // throws on an empty list; the exception is caught and the index stays 0.
        int randomInt = 0;
        if (type >= 0) {
            try {
                randomInt = random.nextInt(availableXRatios.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float currentX = 0, currentY = 0;
        // Fixed types use set fractions of the content size minus a dp offset, and each also shows
        // its light column.
        if (type >= 0 && type <= 2) {
            if (type == biggestType) {
                currentX = 0.4886f * contentWidth - DisplayUtil.dpToPx(getContext(), 29);
                currentY = 0.496f * contentHeight - DisplayUtil.dpToPx(getContext(), 86);
            } else if (type == middleType) {
                currentX = 0.2630f * contentWidth - DisplayUtil.dpToPx(getContext(), 25);
                currentY = 0.60790f * contentHeight - DisplayUtil.dpToPx(getContext(), 86);
            } else if (type == littleType) {
                currentX = 0.7525f * contentWidth - DisplayUtil.dpToPx(getContext(), 35);
                currentY = 0.5872f * contentHeight - DisplayUtil.dpToPx(getContext(), 86);
            }
            showLightColumn(type);
        } else {
            // When no slot is left, the method returns before placing the view or setting its
            // tags.
            if (randomInt >= availableXRatios.size() || randomInt >= availableYRatios.size()) {
                return;
            }
            // Example: a slot fraction of 0.353 with contentWidth 1000 gives 353 px minus the 20
            // dp offset.
            currentX = availableXRatios.get(randomInt) * contentWidth - DisplayUtil.dpToPx(getContext(), 20);
            currentY = availableYRatios.get(randomInt) * contentHeight - DisplayUtil.dpToPx(getContext(), 80);
        }
        ballView.setX(currentX);
        ballView.setY(currentY);
        LogUtils.d("", "randomInt=" + randomInt + "设置的x位置是" + availableXRatios.get(randomInt) +
                "y轴位置是" + availableYRatios.get(randomInt));
        // These tags hold what moveBalls needs: the Y to wobble around, a random starting
        // direction and a random speed.
        ballView.setTag(R.string.string_origin_location, currentY);
        ballView.setTag(R.string.string_origin_direction, random.nextBoolean());
        ballView.setTag(R.string.string_origin_spe, speeds.get(random.nextInt(speeds.size())));
        availableXRatios.remove(randomInt);
        availableYRatios.remove(randomInt);
    }

    /**
     * 显示底部的聚光灯
     */
    private void showLightColumn(int type) {
        // Each call inflates and adds a new light view for a fixed type and points that type's
        // field at it; any other type does nothing.
        float currentX, currentY;
        if (type == biggestType) {
            currentX = 0.489f * contentWidth - DisplayUtil.dpToPx(getContext(), 14);
            currentY = 0.520f * contentHeight - DisplayUtil.dpToPx(getContext(), 80);
            biggestLight = inflater.inflate(R.layout.layout_light_column_biggest, this, false);
            biggestLight.setX(currentX);
            biggestLight.setY(currentY);
            addView(biggestLight);
        } else if (type == middleType) {
            currentX = 0.268f * contentWidth - DisplayUtil.dpToPx(getContext(), 10);
            currentY = 0.621f * contentHeight - DisplayUtil.dpToPx(getContext(), 80);
            middleLight = inflater.inflate(R.layout.layout_light_column_middle, this, false);
            middleLight.setX(currentX);
            middleLight.setY(currentY);
            addView(middleLight);
        } else if (type == littleType) {
            currentX = 0.7523f * contentWidth - DisplayUtil.dpToPx(getContext(), 16);
            currentY = 0.600f * contentHeight - DisplayUtil.dpToPx(getContext(), 80);
            littleLight = inflater.inflate(R.layout.layout_light_column_little, this, false);
            littleLight.setX(currentX);
            littleLight.setY(currentY);
            addView(littleLight);
        }

    }

    /**
     * 把等待队列中的气泡放在上次点击的位置
     */
    private void setViewLocation(View ballView) {
        // A queued bubble takes the clicked bubble's spot and uses no slot, since the clicked
        // bubble already used one.
        ballView.setX(clickedX);
        ballView.setY(clickedY);

        ballView.setTag(R.string.string_origin_location, clickedY);
        ballView.setTag(R.string.string_origin_direction, random.nextBoolean());
        ballView.setTag(R.string.string_origin_spe, speeds.get(random.nextInt(speeds.size())));
    }

    private void setDefaultViewLocation(View ballView) {
        // The text shows whether mining is on or off.
        if (miningEnabled) {
            ((TextView) ballView.findViewById(R.id.id_tv_waterball)).setText(getContext().getResources().getString(R.string.string_production_of_money));
        } else {
            ((TextView) ballView.findViewById(R.id.id_tv_waterball)).setText(getContext().getResources().getString(R.string.dig_disabled));
        }
        float currentX = 0.463f * contentWidth - DisplayUtil.dpToPx(getContext(), 19);
        float currentY = 0.510f * contentHeight - DisplayUtil.dpToPx(getContext(), 100);
        ballView.setX(currentX);
        ballView.setY(currentY);
        ballView.setTag(R.string.string_origin_location, currentY);
        ballView.setTag(R.string.string_origin_direction, random.nextBoolean());
        ballView.setTag(R.string.string_origin_spe, speeds.get(random.nextInt(speeds.size())));
        // Makes sure a big light column sits under the default bubble and is visible, even if
        // collecting the biggest bubble hid it.
        if (biggestLight == null) {
            showLightColumn(biggestType);
        }
        biggestLight.setVisibility(VISIBLE);
        // A click on the default bubble only calls onCancel; this bubble never explodes.
        ballView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCancel();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "onDetachedFromWindow");
        // Fades out the bubbles; the frame loop stops when the last fade ends, or at once if no
        // bubbles are shown.
        dismissBalls();
    }

    /**
     * 创建默认气泡
     */
    public TreasureListDao.TreasureInfo getDefaultWaterBallBean() {
        // Placeholder item whose text is the same string resource the default bubble shows when
        // mining is on.
        return (new TreasureListDao()).new TreasureInfo(getResources().getString(R.string.string_production_of_money), true);
    }

    /**
     * 逐个播放气泡消失动画，最后一个结束时释放；没有气泡时直接释放
     */
    public void dismissBalls() {
        if (ballViews == null || ballViews.isEmpty()) {
            releaseBalls();
            return;
        }
        // All fades last animDuration, so only the last view's listener calls releaseBalls.
        for (int i = 0; i < ballViews.size(); i++) {
            View ballView = ballViews.get(i);
            startDisappearAnim(ballView, i);
        }
    }

    private void startDisappearAnim(View ballView, int index) {
        LogUtils.i(TAG, "startDisappearAnim——>" + index + "  " + ballViews.size());
        ViewPropertyAnimator animator = ballView.animate()
                .alpha(0.0f).scaleX(0.0f).scaleY(0.0f).setDuration(animDuration);
        // The index is compared with the current list size, so the list must not change while
        // dismissBalls loops.
        if (index + 1 == ballViews.size()) {
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    releaseBalls();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Positions use the size inside the padding.
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();

        ballWidth = DisplayUtil.dpToPx(getContext(), 40);
        ballHeight = DisplayUtil.dpToPx(getContext(), 40);
        LogUtils.i(TAG, "onSizeChanged——> " + contentWidth + "  " + contentHeight + "  " + ballWidth + "  " + ballHeight
        );
    }

    /**
     * Expects at least two entries: x first, then y.
     */
    public void setViewDisappearLocation(int[] locations) {
        disappearX = locations[0];
        disappearY = locations[1];
    }

    /**
     * Called from resetState, when the last fade of a dismissal ends, and for a dismissal with no
     * bubbles; each call fires onExitAnimate. Clearing biggestLight makes the next default bubble
     * build a new big light.
     */
    public void releaseBalls() {
        animHandler.removeMessages(0);
        if (stopListener != null) {
            stopListener.onExitAnimate();
        }
        removeAllViews();
        if (biggestLight != null) {
            biggestLight = null;
        }
        ballViews.clear();
    }

    public void setOnStopAnimateListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    /**
     * Overrides the stored preference; the click handlers read this field, so the change applies
     * to the next click.
     */
    public void setAuthen(boolean isAuthen) {
        this.authenticated = isAuthen;
    }


    /**
     * onCoinCollected gets the coinNum of each bubble when its explosion ends; onExitAnimate comes
     * with every releaseBalls call.
     */
    public interface StopListener {
        void onCoinCollected(String coin);

        void onExitAnimate();
    }
}
