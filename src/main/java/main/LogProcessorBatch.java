package main;

// バッチ処理ツール
public class LogProcessorBatch {
	public static void main(String[] args) {
		new LogProcessorBatch2(args);
		System.out.println("<LogProcessorBatch> 処理正常終了");
		System.exit(0);
	}
}
