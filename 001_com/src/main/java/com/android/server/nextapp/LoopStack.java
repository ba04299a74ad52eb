package com.android.server.nextapp;

class LoopStack{
	String[] stack;
	int top;
	
	public LoopStack(){
		top  = 0;
		stack = new String[]{"unknown","unknown","unknown"};
	}
	
	// Returns the entry pushed offset steps before the latest, wrapping around the ring buffer.
	private String pop(int offset){
		if(top - 1 - offset < 0){
			return stack[top - offset + 2];
		} else {
			return stack[top - 1 - offset];
		}
	}

	public String[] pop3(){
		String[] result = new String[3];
		synchronized(this){
			for(int i = 0;i < 3;i++){
				result[i]= pop(i);
			}
		}
		return result;
	}
	
	/**
	 * Overwrites the oldest slot. After pushing a, b, c, d: stack is [d,b,c], top is 1, and pop3()
	 * returns d, c, b.
	 */
	public void push(String pkg_name){
		synchronized(this){
			stack[top]=pkg_name;
			top = top==2 ? 0:top+1;
		}
	}	
}
