/*
 * Gathers, for one key level named by keyId, the current values of that level's key items and a
 * running aggregate for every Count, Sum, Avr, Min and Max item. The constructor and reset take
 * the key values from one record and start fresh aggregates. checkBreak tells the caller when a
 * record's keys differ from the stored ones, processData folds each record into every aggregate,
 * and getValue reads key or aggregate values back by item name.
 */
package function;

import java.util.ArrayList;

import main.LogData;
import main.LogDataVal;

import talvanor.EditItemInfo;

/**
 * 集計の非出力行のキーデータを保持。
 *
 */
public class KeyBreaker {
	private ArrayList<EditItemInfo> infos;				// レコード編集情報
	private ArrayList<EditItemInfo> keyInfos;			// キー アイテム一覧
	/**
	 * Key values of the current group, index-aligned with keyInfos, so the two lists must be
	 * rebuilt together.
	 */
	private ArrayList<String> keyValues;				// キー データ一覧
	private ArrayList<Data> datas;						// データ アイテム一覧
	public String keyId;

	/**
	 * 編集情報からキー データ、データ アイテムを判別。
	 * @param keyId		キー設定(Key1/Key2/Key3)
	 * @param infos		レコード編集情報
	 * @param logData	レコード データ
	 */
	public KeyBreaker(String keyId, ArrayList<EditItemInfo> infos, LogData logData) {
		this.infos = infos;
		keyInfos = new ArrayList<EditItemInfo>();
		this.keyId = keyId;
		for (int i=0; i<infos.size(); i++) {
			EditItemInfo info = infos.get(i);
			if (info.attribute.equals(keyId)) {
				keyInfos.add(info);
			}
		}
		keySet(logData);
		createDatas();
	}
	/**
	 * データ アイテムを設定。
	 */
	private void createDatas() {
		datas = new ArrayList<Data>();
		for (int i=0; i<infos.size(); i++) {
			EditItemInfo info = infos.get(i);
			// Aggregate items are not filtered by keyId, so each breaker keeps its own totals for
			// all of them.
			if (info.attribute.equals("Count")
				|| info.attribute.equals("Sum")
				|| info.attribute.equals("Avr")
				|| info.attribute.equals("Min")
				|| info.attribute.equals("Max")
			) {
				Data data = new Data(info);
				datas.add(data);
			}
		}
	}
	/**
	 * キー ブレイクしたか判定。
	 * @param logData	レコード データ
	 * @return キー ブレイクしたときtrue、同一キーのときfalse
	 */
	public boolean checkBreak(LogData logData) {
		// With no key items this loop is empty and never reports a break; every key item must be
		// present in the record's extractMap.
		for (int i=0; i<keyInfos.size(); i++) {
			String name = keyInfos.get(i).name;
			String val = logData.extractMap.get(name).getValue();
			if (!val.equals(keyValues.get(i))) {
				// ブレイク
				return true;
			}
		}
		return false;
	}

	/**
	 * キー データ一覧を設定。
	 * @param logData	レコード データ
	 */
	private void keySet(LogData logData) {
		keyValues = new ArrayList<String>();
		for (int i=0; i<keyInfos.size(); i++) {
			EditItemInfo info = keyInfos.get(i);
			String name = info.name;
			String val = logData.extractMap.get(name).getValue();
			keyValues.add(val);
		}
	}

	/**
	 * レコードのデータ アイテムをカウント。
	 * @param logData	レコード データ
	 */
	public void processData(LogData logData) {
		for (int i=0; i<datas.size(); i++) {
			datas.get(i).addData(logData);
		}
	}

	/**
	 * キー/データ アイテムの値を抽出。
	 * @param name	アイテム名
	 * @return	アイテム値(１レコード分）
	 */
	public LogDataVal getValue(String name) {
		for (int i=0; i<keyInfos.size(); i++) {
			EditItemInfo info = keyInfos.get(i);
			if (info.name.equals(name)) {
				String str = keyValues.get(i);
				LogDataVal val = new LogDataVal(str);
				return val;
			}
		}
		for (int i=0; i<datas.size(); i++) {
			Data d = datas.get(i);
			if (d.name.equals(name)) {
				return d.getValue();
			}
		}
		return null;
	}
	/**
	 * データをリセット。
	 * @param logData	レコード データ
	 */
	public void reset(LogData logData) {
		// The caller passes the first record of the new group, so the stored keys become that
		// record's values and all aggregates start over.
		keySet(logData);
		createDatas();
	}

	/**
	 * キー データがあるか。
	 * @return true:有効のキー項目があるときtrue
	 */
	public boolean isEnable() {
		if (keyInfos.size() > 0) {
			return true;
		}
		return false;
	}
	@Override
	public String toString() {
		String ans = "KeyBreaker";
		ans += " keyId=" + keyId + "(";
		for (int i=0; i<keyInfos.size(); i++) {
			if (i != 0)
				ans += ",";
			EditItemInfo info = keyInfos.get(i);
			String val = keyValues.get(i);
			ans += val;
		}
		ans += ") " + "values(";
		for (int i=0; i<datas.size(); i++) {
			if (i != 0)
				ans += ",";
			Data data = datas.get(i);
			String val = data.toString();
			ans += val;
		}
		ans += ")";
		return ans;
	}


	/*
	 * 集計データ アイテム クラス
	 */
	class Data {
		// アイテム名
		String name ="";
		// 集計種別
		String attribute = "";
		// 対象アイテム名
		String targetName = "";
		// 件数
		int count = 0;
		// 集計値
		int integerVal = 0;
		float floatVal = 0;
		String stringVal = "";
		// 種類別件数
		int countFloat = 0;
		int countInteger = 0;
		int countString = 0;

		/**
		 * コンストラクター
		 * @param info	アイテム定義
		 */
		Data(EditItemInfo info) {
			name = info.name;
			targetName = info.targetItemName;
			attribute = info.attribute;
			// 最大/最小は初期値を最大に設定
			if (attribute.equals("Min")) {
				// Sentinels let the first compared value win: Min starts at the largest values,
				// and its string starts as two Character.MAX_VALUE chars so most strings compare
				// below it.
				integerVal = Integer.MAX_VALUE;
				floatVal = Float.MAX_VALUE;
				stringVal = String.valueOf(Character.MAX_VALUE) + String.valueOf(Character.MAX_VALUE);
			} else if (attribute.equals("Max")) {
				integerVal = Integer.MIN_VALUE;
				// Float.MIN_VALUE is the smallest positive float, so the lowest start is its
				// negation; the Max string stays empty, which any non-empty string exceeds.
				floatVal = -Float.MAX_VALUE;
			}
		}

		/**
		 * アイテムの値を追加
		 * @param logData	レコード データ
		 */
		void addData(LogData logData) {
			// Count counts every record passed in, whether or not it has a target value, and marks
			// each as integer so getValue prints it with %d.
			if (attribute.equals("Count")) {
				// 件数
				count++;
				countInteger++;
				integerVal = count;
				return;
			}
			LogDataVal val = logData.extractMap.get(targetName);
			// Records lacking the target item or holding the text null are skipped entirely, so
			// they never reach count or the type counters.
			if (val == null) return;
			if (val.getValue().equals("null"))
				return;
			count++;

			if (val.isNumeric()) {
				if (val.isFloat())
					countFloat++;
				else
					countInteger++;
			} else {
				countString++;
			}
			// 合計 ・平均 の場合
			if (attribute.equals("Sum") || attribute.equals("Avr")) {
				integerVal += val.getInteger();
				floatVal += val.getFloat();
			} else if (attribute.equals("Min")) {
				if (val.isNumeric()) {
					if (val.isFloat()) {
						if (val.getFloat() < floatVal) {
							floatVal = val.getFloat();
						}
					} else if (val.getInteger() < integerVal) {
						integerVal = val.getInteger();
					}
				} else if (val.getValue().compareTo(stringVal) < 0) {
					stringVal = val.getValue();
				}
			} else if (attribute.equals("Max")) {
				if (val.isNumeric()) {
					if (val.isFloat()) {
						if (val.getFloat() > floatVal) {
							floatVal = val.getFloat();
						}
					} else if (val.getInteger() > integerVal) {
						integerVal = val.getInteger();
					}
				} else if (val.getValue().compareTo(stringVal) > 0) {
					stringVal = val.getValue();
				}
			}
		}

		/**
		 * アイテムの値を取得
		 * @return	アイテム値
		 */
		LogDataVal getValue() {
			if (count == 0) {
				LogDataVal val = new LogDataVal("null");
				return val;
			}
			// Share of numeric values; for example 9 numeric out of 10 gives 0.9, which is not
			// above 0.9, so the result falls back to stringVal.
			float par = (float)(countInteger + countFloat) / count;
			LogDataVal val;
			if (attribute.equals("Avr")) {
				if (countFloat > 0) {
					// Example: integer values 1, 2 and 4 give integerVal 7 and count 3, so the
					// text is 2.3333; non-numeric values still add to the divisor.
					val = new LogDataVal(String.format("%.4f", floatVal / count));
				} else {
					val = new LogDataVal(String.format("%.4f", (float)integerVal / count));
				}
			} else if (par > 0.9) {
				if (countFloat > 0) {
					float wk = floatVal;	// 最大/最小は整数値も比較する
					// For Min with values 2 and 1.5, floatVal is 1.5 and integerVal 2, so the
					// merged result is 1.5000.
					if (countInteger > 0 && attribute.equals("Min")) wk = Math.min(wk, integerVal);
					if (countInteger > 0 && attribute.equals("Max")) wk = Math.max(wk, integerVal);
					val = new LogDataVal(String.format("%.4f", wk));
				} else {
					val = new LogDataVal(String.format("%d", integerVal));
				}
			} else
				val = new LogDataVal(stringVal);
			return val;
		}

		@Override
		public String toString() {
			String ans = "KeyBreaker:Data ";
			ans += String.format("%s(%s)%s ", name, attribute, targetName);
			if (integerVal != 0) {
				ans += String.format("integer=%d ", integerVal);
			}
			if (floatVal != 0) {
				ans += String.format("float=%.4f ", floatVal);
			}
			if (!stringVal.equals("")) {
				ans += String.format("string=%s ", stringVal);
			}
			return ans;
		}
	}
}
