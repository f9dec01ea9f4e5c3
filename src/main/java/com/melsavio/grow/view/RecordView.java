/*
 * Draws one habit's daily records as a vertical column of cells, with the first kept record at the
 * bottom and a day-count text above the top cell. setData must run before the first draw. It
 * stores the bean, turns each kept record into a RectWrapper whose Rect follows a fixed cell
 * pitch, and invalidates the view. onDraw then paints each cell by its state, and getClickIndex
 * maps a touch y back to a cell. The cell size and gap are read from CubeUtil once, when the view
 * is created.
 */
package com.melsavio.grow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.util.CubeUtil;
import com.melsavio.grow.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordView extends View {
    /**
     * Cells in bottom-to-top order. An index here can differ from the record index when setData
     * drops days.
     */
    List<RectWrapper> data = new ArrayList<>();

    //item的宽度
    int itemW = CubeUtil.getItem().x;
    //item的高度
    int itemH = CubeUtil.getItem().y;
    //间距
    int offset = CubeUtil.getOffset();
    //自身宽度
    int width;
    //自身高度
    int high;
    //当前习惯的数据
    HabitRecordBean habitRecordBean;

    public RecordView(Context context) {
        this(context, null);
    }

    /**
     * The Paint fields are declared further down, but field initializers run before this
     * constructor body, so they already exist here. State 1 cells fill solid green, other non-zero
     * states use the same green at partial alpha, and state 0 cells get a 3px outline.
     */
    public RecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        checkPaint.setColor(Color.parseColor("#08DF88"));
        unCheckPaint.setColor(Color.parseColor("#3908DF88"));
        mPaintTv.setColor(Color.parseColor("#08DF88"));
        def.setColor(Color.parseColor("#08DF88"));
        mPaintTv.setTextAlign(Paint.Align.CENTER);
        mPaintTv.setStyle(Paint.Style.FILL);
        mPaintTv.setStrokeWidth(16);
        mPaintTv.setTextSize(UIUtil.dp2px(12));
        def.setStyle(Paint.Style.STROKE);
        def.setStrokeWidth(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = itemW;
        // Height holds one pitch per cell plus one spare pitch; e.g. itemH 40, offset 10 and
        // itemSize 21 give 50 * 22 = 1100.
        high = (itemH + offset) * (CubeUtil.itemSize + 1);
        setMeasuredDimension(itemW, high);
    }

    Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint unCheckPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mPaintTv = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint def = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            RectWrapper rectWrapper = data.get(i);
            if (rectWrapper.state == 0) {
                canvas.drawRect(rectWrapper.rect, def);
            } else {
                if (rectWrapper.rect == null) {
                    continue;
                }
                canvas.drawRect(rectWrapper.rect, rectWrapper.state == 1 ? checkPaint : unCheckPaint);
            }
        }
        // The baseline sits one gap above the last cell, which is the topmost one, so data must
        // hold at least one cell here.
        canvas.drawText(CubeUtil.getDays(habitRecordBean.records), width / 2, data.get(data.size() - 1).rect.top - offset, mPaintTv);
    }

    public int[] getClickIndex(float pos_y) {
        //左边用来方法点击的index，右边交给外部转化成批注参数
        int[] ret = {-1, 0, 0};
        // With the cells traced in setData and offset 10, margin is 5. Cell 0 then reacts to
        // 1045..1095 and cell 1 to 995..1045, so y = 1045 matches both, and the lower index wins
        // because the loop returns on the first hit.
        int margin = offset / 2;//触发点范围扩大间距的一半范围，防止间距无法触发点击
        if (offset > 0) {
            for (int i = 0; i < data.size(); i++) {
                Rect rect = data.get(i).rect;
                if (rect == null) continue;
                if (pos_y >= rect.top - margin && pos_y <= rect.bottom + margin) {
                    ret[0] = i;
                    ret[1] = rect.bottom;
                    ret[2] = data.get(i).state;
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * One cell plus one gap, the same pitch setData uses to space the cells.
     */
    public int getItemH() {
        return itemH + offset;
    }

    public String getTitle() {
        return !TextUtils.isEmpty(habitRecordBean.title) ? habitRecordBean.title : "";
    }

    public void setData(HabitRecordBean bean, int days) {
        this.habitRecordBean = bean;
        high = (itemH + offset) * (CubeUtil.itemSize + 1);
        data.clear();
        // A zero record before index days gets no cell; every later record, and every non-zero
        // one, does.
        for (int i = 0; i < bean.records.length; i++) {

            //排除掉21天之前还没到开始打卡的天数
            if (bean.records[i] != 0 || i >= days) {
                // Cell i's top is high minus (i + 1) pitches; e.g. high 1100, itemH 40, offset 10:
                // i = 0 spans 1050..1090 and i = 1 spans 1000..1040, leaving a 10px gap.
                Rect rect = new Rect(0, high - (itemH + offset) * (i + 1), itemW, high - (itemH + offset) * (i + 1) + itemH);
                RectWrapper rectWrapper = new RectWrapper();
                rectWrapper.rect = rect;
                rectWrapper.state = bean.records[i];
                data.add(rectWrapper);
            }
        }
        invalidate();
    }

    class RectWrapper {
        Rect rect;
        int state;
    }

    public HabitRecordBean getHabitRecordBean() {
        return habitRecordBean;
    }
}
