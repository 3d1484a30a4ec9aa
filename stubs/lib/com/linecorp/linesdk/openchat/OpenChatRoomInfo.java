// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: an open chat room.
package com.linecorp.linesdk.openchat;

public class OpenChatRoomInfo {
}
