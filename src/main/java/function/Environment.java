/*
 * Holds the two current mask characters and rewrites text when they change.
 */
package function;

public class Environment {
	
	public char	maskChar1;
	public char	maskChar2;
	
	public Environment(char maskChar1, char maskChar2){
		this.maskChar1 = maskChar1;
		this.maskChar2 = maskChar2;
	}
	
	public void setMaskChar(char mask1, char mask2){
		maskChar1 = mask1;
		maskChar2 = mask2;
	}
	
	// マスク文字変更時、文字列中の現在のマスク文字を新しいマスク文字に置き換える
	public String changeMaskChar(String text, char mask1, char mask2){
		StringBuilder sb = new StringBuilder();
		for(char c : text.toCharArray()){
			// Swaps each old mask for its new one: with masks '*' and '?', "a*b?" becomes "a#b%"
			// for new masks '#' and '%'; if both old masks are equal, mask1 wins. The stored masks
			// stay as they were; setMaskChar updates them.
			sb.append(c == maskChar1 ? mask1 : c == maskChar2 ? mask2 : c);
		}
		return sb.toString();
	}
	
}
