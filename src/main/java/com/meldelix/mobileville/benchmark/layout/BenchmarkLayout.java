/*
 * Shows benchmark results as a vertical column of black text rows, one row per key and value of
 * each metric in a BenchmarkResultSet. Both public methods post their work to the view's message
 * queue, and they do nothing while the layout is detached or not shown. TextViews are created only
 * when needed and kept in mTextViews in the same order as the child views. Later updates therefore
 * rewrite existing rows by position rather than rebuilding them.
 */
package com.meldelix.mobileville.benchmark.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.mobileville.benchmark.BenchmarkResultSet;
import com.meldelix.mobileville.benchmark.metric.IMetric;

import java.util.ArrayList;

public class BenchmarkLayout extends LinearLayout {

    /**
     * Shared by every buildMetricText call, which clears it first, so no text carries over from
     * one row to the next.
     */
    private final StringBuilder mMetricBuilder = new StringBuilder(100);
    /**
     * Holds the rows added as children, in display order. reset clears it together with the
     * children, so row numbering starts again at zero.
     */
    private final ArrayList<TextView> mTextViews = new ArrayList<TextView>();

    public BenchmarkLayout(Context context) {
        super(context);
    }

    public BenchmarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        if ((this.getParent() != null) && (this.isShown())) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    BenchmarkLayout.this.removeAllViews();
                    BenchmarkLayout.this.mTextViews.clear();
                }
            });
        }
    }

    public void updateFromResultSet(final BenchmarkResultSet pBenchmarResultSet) {
        if ((this.getParent() != null) && (this.isShown())) {
            this.post(new ResultSetUpdate(pBenchmarResultSet));
        }
    }
    
    private class ResultSetUpdate implements Runnable {
        
        private final BenchmarkResultSet mBenchmarkResultSet;
        
        public ResultSetUpdate(BenchmarkResultSet pBenchmarkResultSet) {
            this.mBenchmarkResultSet = pBenchmarkResultSet;

        }
        
        @Override
        public void run() {
            BenchmarkLayout.this.setOrientation(LinearLayout.VERTICAL);

            final int benchmarkResultSetSize = this.mBenchmarkResultSet.getMerticCount();
            
            // Counts across all metrics, so for two metrics with 3 and 1 values the rows used are
            // 0, 1, 2 and then 3.
            int matricTextViewIndex = 0;
            for(int i = 0; i < benchmarkResultSetSize; i++) {
                final IMetric metric = this.mBenchmarkResultSet.getMetric(i);
                
                final int metricCount = metric.getValueCount();
                for(int j = 0; j < metricCount; j++) {
                    final TextView textView = getTextView(matricTextViewIndex);
                    final String metricText = BenchmarkLayout.this.buildMetricText(metric, j);
                    textView.setText(metricText);
                    
                    matricTextViewIndex++;
                }
            }
        }
    }

    // ***************************
    // Private Methods
    // ***************************

    private TextView getTextView(final int pIndex) {
        // Adds one row at a time until pIndex exists, so an index that is already present returns
        // its existing view.
        while (pIndex >= this.mTextViews.size()) {
            final TextView t = new TextView(getContext());
            t.setTextColor(Color.BLACK);
            this.mTextViews.add(t);
            BenchmarkLayout.this.addView(t);
        }
        return this.mTextViews.get(pIndex);
    }

    private String buildMetricText(IMetric pMetric, int pIndex) {
        // Reset before appending, so the result is "key: value" for the given index only.
        this.mMetricBuilder.setLength(0);
        this.mMetricBuilder.append(pMetric.getKey(pIndex));
        this.mMetricBuilder.append(": ");
        this.mMetricBuilder.append(pMetric.getValue(pIndex));

        return this.mMetricBuilder.toString();
    }
}
