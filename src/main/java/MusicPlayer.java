/*
 * Loads an audio resource into a looping player, MIDI or AMR by the type string, prefetched at
 * volume 100. play and stop check the playing flag, so repeated calls neither restart nor re-stop
 * it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer{
//播放方式：MIDI/AMR
private String type="";
public Player player=null;
private InputStream stream;
private VolumeControl vc;
public boolean playing=false;
public MusicPlayer(String path,String musicType)
{
stream=getClass().getResourceAsStream(path);
type=musicType;
try
{
  if(type.equals("MIDI"))
    player = Manager.createPlayer(stream, "audio/midi");
  if(type.equals("AMR"))
    player = Manager.createPlayer(stream, "audio/amr");
  // A loop count of -1 repeats until the player is stopped.
  player.setLoopCount(-1);
  player.realize();
  player.prefetch();
  vc=(VolumeControl)player.getControl("VolumeControl");//音量大小
  vc.setLevel(100);
}catch (Exception ex)
{}
}

public final void play()
{
  if(player==null) return ;
  try
  {
    if(!playing)
    {
      player.start();
      playing=true;
    }
  }catch(Exception ex)
  { ex.printStackTrace(); }
}

public final void stop()
{
  if(player==null) return ;
  try
  {
    if(playing)
    {
      player.stop();
      playing=false;
    }
  }catch(Exception ex)
  { ex.printStackTrace(); }
}
}
