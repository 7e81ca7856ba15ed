/*
 * Sends a string message to a named method on a Unity GameObject and discards any exception the
 * send throws.
 */
package com.ixlatro.unitygoolelibrary;

import com.unity3d.player.UnityPlayer;

public class UnityCaller {
    public static void Call(String ObjName,String methodName, String message)
    {
        try{
            UnityPlayer.UnitySendMessage(ObjName, methodName, message);
        }catch (Exception ex)
        {
        }
    }
}
