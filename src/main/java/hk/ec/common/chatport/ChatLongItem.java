/*
 * Long-press listener that, when Jutils.repetionClick(2000L) returns true, hands its stored
 * message to the ChatRun callback and reports the press as handled.
 */
package hk.ec.common.chatport;

import android.content.Context;
import android.view.View;

import hk.ec.sz.netinfo.utils.Jutils;

public class ChatLongItem<T> implements View.OnLongClickListener
{
	private ChatRun runnable;
	private Context ctx;
	private T xMsg;
	public ChatLongItem(Context ctx, ChatRun runnable, T xMsg) {
		this.ctx=ctx;
		this.runnable=runnable;
		this.xMsg=xMsg;
	}

	@Override
	public boolean onLongClick(View v)
	{
		 if (!Jutils.repetionClick(2000L))
			 return false;
		 
		if(runnable!=null)
			runnable.run(xMsg);
		return true;
	}
	

}
