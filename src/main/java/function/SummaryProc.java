/*
 * Sorts the records by their Key1, Key2 and Key3 item values, then emits one summary record per
 * group at each key level, innermost level first. exec runs createKeys, sort, toLogDatas and
 * summary in that order. The later steps read the infos and logs fields that exec stores, so they
 * only work after exec has set them. Summary rows come from three KeyBreaker objects, one per
 * level.
 */
package function;

import common.ParseNumeric;

import java.util.ArrayList;

import main.LogData;
import main.LogDataVal;

import talvanor.EditItemInfo;

/**
 * レコードの集計処理。KeyBreaker（キー ブレイク処理のクラス）を使用。
 *
 */
public class SummaryProc {
	ArrayList<EditItemInfo> infos;
	ArrayList<LogData> logs;
	ArrayList<Integer> indexs = new ArrayList<Integer>();

	/**
	 * レコードを集計。条件キー設定に従ってレコード データをソートしキー ブレイクカウントを行う。
	 * @param infos		レコード編集情報
	 * @param logs		レコードデータ
	 * @return	集計済みのレコードデータ
	 */
	public ArrayList<LogData> exec(ArrayList<EditItemInfo> infos, ArrayList<LogData> logs) {
		this.infos = infos;
		this.logs = logs;
		// ソート対象のデータ一覧を作成
		ArrayList<ArrayList<String>> keys = createKeys(logs);
		// the list of index to sort.
		ArrayList<Integer> sorted = sort(keys);
		ArrayList<LogData> sortedLogs = toLogDatas(sorted);
		// the result of summary.
		return summary(sortedLogs);
	}
	/**
	 * ソート対象のデータ一覧を作成。
	 * @param logs	レコードデータ
	 * @return	レコードの項目のKey1/Key2/Key3の値の二次元リスト
	 */
	private ArrayList<ArrayList<String>> createKeys(ArrayList<LogData> logs) {
		ArrayList<ArrayList<String>> keys = new ArrayList<>();
		// Key items are ordered by level and, within a level, by their position in infos, which
		// fixes the priority of the sort columns.
		String[] strs = {"Key1","Key2","Key3"};
		ArrayList<String> keyItems = new ArrayList<String>();
		for (int i=0; i<strs.length; i++) {
			String str = strs[i];
			for (int j=0; j<infos.size(); j++) {
				EditItemInfo info = infos.get(j);
				if (info.attribute.equals(str)) {
					keyItems.add(info.name);
				}
			}
		}
		for (int i=0; i<logs.size(); i++) {
			LogData data = logs.get(i);
			ArrayList<String> temp = new ArrayList<>();
			for (int j=0; j<keyItems.size(); j++) {
				LogDataVal val = data.extractMap.get(keyItems.get(j));
				temp.add(val.getValue());
			}
			keys.add(temp);
		}
		return keys;
	}
	/**
	 * キー一覧をソートし、ソート順のインデックス リストを作成。
	 * @param keys	ソート対象リスト
	 * @return	ソート済みのインデックス リスト
	 */
	private ArrayList<Integer> sort(ArrayList<ArrayList<String>> keys) {
		// Insertion sort: each index goes before the first already-placed index whose key is
		// larger, so equal keys keep their input order.
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		for (int i=0; i<keys.size(); i++) {
			boolean f = false;
			for (int j=0; j<indexs.size(); j++) {
				int s = compareKey(keys, i, indexs.get(j));
				if (s < 0) {
					indexs.add(j, Integer.valueOf(i));
					f = true;
					break;
				}
			}
			if (!f)
				indexs.add(Integer.valueOf(i));
		}
		return indexs;
	}
	/**
	 *	２つの項目の大小判定。
	 * @param keys	キー一覧
	 * @param n1	比較する行1
	 * @param n2	比較する行2
	 * @return	n1が小さいとき-1、大きいとき1、等しいとき0
	 */
	private int compareKey(ArrayList<ArrayList<String>> keys, int n1, int n2) {
		ArrayList<String> rec1 = keys.get(n1);
		ArrayList<String> rec2 = keys.get(n2);
		for (int i=0; i<rec1.size(); i++) {
			String str1 = rec1.get(i);
			String str2 = rec2.get(i);
			// A column compares numerically only when both values parse as numbers, so 9 sorts
			// before 10; otherwise String.compareTo applies, where "10" sorts before "9".
			ParseNumeric pn1 = new ParseNumeric(str1, ParseNumeric.regulationHight);
			ParseNumeric pn2 = new ParseNumeric(str2, ParseNumeric.regulationHight);
			if (pn1.isNumeric() && pn2.isNumeric()) {
				if (pn1.isFloat() || pn2.isFloat()) {
					if (pn1.getFloat() < pn2.getFloat()) {
						return -1;
					} else if (pn1.getFloat() > pn2.getFloat()) {
						return 1;
					}
				} else {
					if (pn1.getInteger() < pn2.getInteger()) {
						return -1;
					} else if (pn1.getInteger() > pn2.getInteger()) {
						return 1;
					}
				}
			} else {
				int s = str1.compareTo(str2);
				if (s < 0)
					return -1;
				else if (s > 0)
					return 1;
			}
		}
		return 0;
	}
	/**
	 * ソート済みのインデックス リストに従いレコード リストを再作成。
	 * @param indexs	ソート済みのインデックス リスト
	 * @return	ソート済みのレコード リスト
	 */
	private ArrayList<LogData> toLogDatas(ArrayList<Integer> indexs) {
		ArrayList<LogData> list = new ArrayList<>();
		for (int i=0; i<indexs.size(); i++) {
			LogData data = this.logs.get(indexs.get(i));
			list.add(data);
		}
		return list;
	}
	/**
	 * ソート済みレコード リストからキー ブレイクごとの集計を作成。
	 * @param inList	ソート済みリスト
	 * @return　集計結果のレコード リスト
	 */
	private ArrayList<LogData> summary(ArrayList<LogData> inList) {
		ArrayList<LogData> list = new ArrayList<>();
		if (inList.size() == 0) return list;
		// 編集情報からキー定義を抽出。
		LogData data = inList.get(0);
		KeyBreaker[] keyBreakers = new KeyBreaker[3];
		// All three breakers start from the first record's keys; a level with no key items is
		// disabled and never breaks or emits rows.
		keyBreakers[0] = new KeyBreaker("Key1", infos, data);
		keyBreakers[1] = new KeyBreaker("Key2", infos, data);
		keyBreakers[2] = new KeyBreaker("Key3", infos, data);
		for (int i=0; i<inList.size(); i++) {
			data = inList.get(i);
			for (int j=0; j<keyBreakers.length; j++) {
				// The first level whose key changed decides the break; deeper levels change group
				// too, so every level from the innermost back to that one is flushed.
				if (keyBreakers[j].checkBreak(data)) {
					// キーのブレイク
					for (int k=keyBreakers.length-1; k>=j; k--) {
						if (keyBreakers[k].isEnable()) {
							// 集計行を出力
							LogData logData = editLogData(keyBreakers[k], keyBreakers);
							list.add(logData);
							// 集計状態をリセット
							keyBreakers[k].reset(data);
						}
					}
					break;
				}
			}
			// The current record is added to all three levels after any reset, so it opens the new
			// group's totals.
			keyBreakers[0].processData(data);
			keyBreakers[1].processData(data);
			keyBreakers[2].processData(data);
		}
		// 残りの集計行を出力
		for (int i=keyBreakers.length-1; i>=0; i--) {
			KeyBreaker kb = keyBreakers[i];
			if (kb.isEnable()) {
				LogData logData = editLogData(kb, keyBreakers);
				list.add(logData);
			}
		}
		return list;
	}
	/**
	 * 集計済みの値からレコード データを作成。
	 * @param kb	キーブレイク データ
	 * @param kbs	キーブレイク データのリスト
	 * @return		レコード データ
	 */
	private LogData editLogData(KeyBreaker kb, KeyBreaker[] kbs) {
		LogData logData = new LogData(new ArrayList<>(), -1, -1);
		for (int i=0; i<infos.size(); i++) {
			EditItemInfo info = infos.get(i);
			LogDataVal val = null;
			// Attributes such as Key1 take their value from whichever breaker holds that key item;
			// other items come from kb.
			if (info.attribute.length() > 3
				&& info.attribute.substring(0, 3).equals("Key")
			) {
				for (int j=0; j<kbs.length; j++) {
					val = kbs[j].getValue(info.name);
					if (val != null) {
						// Deeper key levels are masked: in a Key1 row the Key2 and Key3 items
						// become ****, because "Key2" and "Key3" compare greater than "Key1".
						if (info.attribute.compareTo(kb.keyId) > 0) {
							val = new LogDataVal("****");
						}
						break;
					}
				}
			} else {
				// Hidden non-key items are left out of the row, and items kb does not aggregate
				// are written as null.
				if (!info.isVisible()) continue;
				val = kb.getValue(info.name);
				if (val == null) val = new LogDataVal("null");
			}
			logData.extractMap.put(info.name, val);
		}
		return logData;
	}
}
