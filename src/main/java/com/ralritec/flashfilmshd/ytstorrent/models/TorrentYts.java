package com.ralritec.flashfilmshd.ytstorrent.models;

/**
 * A torrent of the YTS catalogue, handed to the torrent reward flow.
 */
public class TorrentYts {
}
