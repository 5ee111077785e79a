package com.quavabex.maps.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar whose values run from a minimum to a maximum in fixed steps. The bar's own progress
 * counts steps from the minimum; the listener is given the stepped value.
 */
public class MinMaxSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnMinMaxSeekBarChangeListener {
        void onProgressChanged(int progress, boolean isFromUser);

        void onStartTrackingTouch(int progress);

        void onStopTrackingTouch(int progress);
    }

    /**
     * Thrown for a step that does not divide the range, or a value that is not on a step.
     */
    public static class SeekBarStepException extends Exception {
        public SeekBarStepException(String message) {
            super(message);
        }
    }

    private int min = 0;
    private int max = 100;
    private int step = 1;
    private OnMinMaxSeekBarChangeListener listener;

    public MinMaxSeekBar(Context context) {
        super(context);
        setOnSeekBarChangeListener(this);
    }

    public MinMaxSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public MinMaxSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnSeekBarChangeListener(this);
    }

    public void setOnMinMaxSeekBarChangeListener(OnMinMaxSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With max 16, min 1 and step 1 the bar has 15 steps and reports 1..16.
     */
    public void setMaxMin(int max, int min, int step) throws SeekBarStepException {
        if (step <= 0 || max < min || (max - min) % step != 0) {
            throw new SeekBarStepException("step " + step + " does not divide " + min + ".." + max);
        }
        this.max = max;
        this.min = min;
        this.step = step;
        setMax((max - min) / step);
    }

    /**
     * Values outside min..max are clamped by the bar.
     */
    public void setCurrentProgress(int value) throws SeekBarStepException {
        if ((value - min) % step != 0) {
            throw new SeekBarStepException("value " + value + " is not on a step of " + step);
        }
        setProgress((value - min) / step);
    }

    public int getSeekBarStepMin() {
        return min;
    }

    private int toValue(int progress) {
        return min + progress * step;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onProgressChanged(toValue(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(toValue(getProgress()));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(toValue(getProgress()));
        }
    }
}
