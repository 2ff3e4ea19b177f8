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
	
}
