package com.baidu.spil.ai.assistant.netdesk.bean;

/**
 * One audio file of the user's own net disk as netdisk/netdiskAudioList returns it (server_filename,
 * fs_id, path, isdir, size, server_mtime, server_ctime). NDUtils.toFileDetails turns it into a
 * FileDetailBean for the lists.
 */
public class NetDiskFileBean extends FileBean {
}
