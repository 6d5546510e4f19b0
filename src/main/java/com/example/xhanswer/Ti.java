package com.example.xhanswer;

public class Ti {

	private String content;
	private String answer;
	private String words;
	// 每个答案格填入的字
	public String[] inputstr = new String[5];

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
