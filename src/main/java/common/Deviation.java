/*
 * Computes statistics of an integer list once, in the constructor: sum, min, max, mean, population
 * standard deviation, and a trimmed mean and deviation that leave out values beyond two deviations
 * of the mean. The getters only return these stored values; isOutlier also rereads the list's
 * size.
 */
package common;

import java.util.ArrayList;

public class Deviation {
	ArrayList<Integer> list;
	int sum = 0;
	int sumWithoutOutlier = 0;
	int dataMin = Integer.MAX_VALUE;
	int dataMax = Integer.MIN_VALUE;
	float avr = 0.0f;
	float avrWithoutOutlier = 0.0f;
	float stdDeviation = 0.0f;
	float stdDeviationWithoutOutlier = 0.0f;
	int outlierCount = 0;
	
	//------------------------------------------
	// コンストラクタ
	//------------------------------------------
	public Deviation(ArrayList<Integer> list) {
		this.list = list;

		// 先ず全体の平均を算出
		sum = 0;
		for (int i=0; i<this.list.size(); i++) {
			int num = this.list.get(i);
			sum += num;
			if (num < dataMin) {
				dataMin = num;
			}
			if (num > dataMax) {
				dataMax = num;
			}
		}
		// An empty list gives 0/0, so the mean and every value derived from it become NaN instead
		// of throwing.
		avr = (float)sum / this.list.size();
		// 標準偏差σ2(分散)を算出し、標準偏差σを算出
		float sumDevi = 0;
		for (int i=0; i<this.list.size(); i++) {
			// 偏差の二乗の合計(=(x-平均)^2の和)を算出
			sumDevi += Math.pow((this.list.get(i) - avr), 2.0);
		}
		// Dividing by n gives the population deviation; when all values are equal it is 0, and
		// getDeviation then divides by zero.
		float wk = sumDevi / this.list.size();
		stdDeviation = (float)Math.sqrt(wk);
		// 外れ値を除いた平均と標準偏差を算出
		// 外れ値が5%を超えるときは全件で算出
		outlierCount = 0;
		int cnt = 0;
		sumWithoutOutlier = 0;
		sumDevi = 0;
		int min = (int)(avr - stdDeviation * 2);
		// Bounds are truncated to int and clamped to the data range; with mean 50 and deviation
		// 10, values 30 through 70 are kept.
		int max = (int)(avr + stdDeviation * 2 + 0.5f);
		if (min < dataMin) min = dataMin;
		if (max > dataMax) max = dataMax;
		for (int i=0; i<this.list.size(); i++) {
			int num = this.list.get(i);
			if (num <= max && num >= min) {
				sumWithoutOutlier += num;
				sumDevi += Math.pow((this.list.get(i) - avr), 2.0);	// 偏差は全体での平均を使用
				cnt ++;
			} else {
				// 外れ値
				outlierCount ++;
			}
		}
		// Example: with 100 values, 5 outliers keep the trimmed figures, but 6 exceed 5.0 and fall
		// back to the full ones; cnt == 0 avoids dividing by zero.
		if (outlierCount > this.list.size() * 0.05 || cnt == 0) {
			// 全件で算出
			avrWithoutOutlier = avr;
			stdDeviationWithoutOutlier = stdDeviation;
		} else {
			avrWithoutOutlier = (float)sumWithoutOutlier / cnt;
			wk = sumDevi / cnt;
			stdDeviationWithoutOutlier = (float)Math.sqrt(wk);
		}
	}

	//------------------------------------------
	// 全体の平均取得
	//------------------------------------------
	public float getAverage() {
		return avr;
	}
	
	//------------------------------------------
	// 外れ値を除いた後の平均取得
	//------------------------------------------
	public float getAverageWithOutOutlier() {
		return avrWithoutOutlier;
	}

	//------------------------------------------
	// 全体の標準偏差取得
	//------------------------------------------
	public float getStdDeviation() {
		return stdDeviation;
	}

	//------------------------------------------
	// 外れ値を除いた後の標準偏差取得
	//------------------------------------------
	public float getStdDeviationWithOutOutlier() {
		return stdDeviationWithoutOutlier;
	}

	//------------------------------------------
	// 偏差値取得
	//------------------------------------------
	public float getDeviation(int num) {
		// Maps a value to a score centred on 50 with 10 points per deviation: with mean 60 and
		// deviation 5, the value 70 scores 70.
		float ans = ((float)num - avr) / stdDeviation * 10.0f + 50.0f;
		return ans;
	}

	//------------------------------------------
	// 最小値取得
	//------------------------------------------
	public float getMin() {
		return dataMin;
	}

	//------------------------------------------
	// 最大値取得
	//------------------------------------------
	public float getMax() {
		return dataMax;
	}
	
	//------------------------------------------
	// 外れ値を除いた場合の有効要素の範囲の最小値
	//------------------------------------------
	public float getMinEffectiveRange() {
		return avrWithoutOutlier - stdDeviationWithoutOutlier * 2;
	}

	//------------------------------------------
	// 外れ値を除いた場合の有効要素の範囲の最大値
	//------------------------------------------
	public float getMaxEffectiveRange() {
		return avrWithoutOutlier + stdDeviationWithoutOutlier * 2 + 0.5f;
	}
	
	//------------------------------------------
	// 外れ値判定
	//------------------------------------------
	public boolean isOutlier(int num) {
		if (outlierCount > list.size() * 0.05) {
			// 外れ値が5%を超えるときは対象外とする
			return false;
		}
		// Uses float bounds without truncation, so it can disagree with the constructor: with mean
		// 50.2 and deviation 10, the value 30 is kept there but reported here as an outlier.
		if (num <= avr + stdDeviation * 2 && num >= avr - stdDeviation * 2) {
			return false;
		}
		return true;
	}

}
