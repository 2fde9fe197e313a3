package com.baidu.duer.smartmate.music.bean;

/**
 * A song of the music service (music/api/musicdetail); only its presence is checked.
 */
public class Song {
}
