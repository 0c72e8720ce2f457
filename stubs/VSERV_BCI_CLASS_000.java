// Stand-in for the ad SDK's class, which is an ad service and not rebuilt here. It shows no ad: at
// start it hands on to the MIDlet's own start, at the end it ends the MIDlet.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000
{
	private MIDlet midlet;

	public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config)
	{
		this.midlet = midlet;
	}

	public void showAtStart()
	{
		((Matchmaker)midlet).VSERV_BCI_orgApp_Start_000();
	}

	public void showAtEnd()
	{
		midlet.notifyDestroyed();
	}
}
