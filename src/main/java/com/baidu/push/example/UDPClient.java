/*
 * Sends one request as a UDP datagram on a new background thread and prints the single reply it
 * waits for. sendMessage fills the placeholders in the reqJson template, opens a socket through
 * inits, sends with sendPack and then closes the socket. sendPack blocks until a reply arrives or
 * 20 seconds pass.
 */
package com.baidu.push.example;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class UDPClient {
	DatagramSocket client = null; 
	/**
	 * sendMessage replaces each %name% placeholder; keys are unquoted and values single-quoted, so
	 * the text is not strict JSON.
	 */
	private String reqJson = "{ a_reqid:'%a_reqid%', a_type:'%a_type%', a_client:'%a_client%', b_channelid:'%b_channelid%', b_userid:'%b_userid%', b_appid:'%b_appid%', n_appid:'%n_appid%', n_account:'%n_account%'}";
	private	 String reqJson2 = "}";

	public void inits() throws Exception {
		client = new DatagramSocket();
		
	}

	public static void sendMessage(final String channelid, final String userid,
			final String bappid, final String nappid, final String account,final String type,final String ip,final int port) {
		System.out.println("nappid3:"+nappid);
		// The caller returns at once; sending, waiting and closing all happen on this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UDPClient udpClient = new UDPClient();
					udpClient.inits();		
					// A null argument makes replace throw before anything is sent, and the catch
					// below drops that exception.
					String json = udpClient.reqJson
							.replace("%a_reqid%", UUID.randomUUID().toString())
							.replace("%a_client%", "android")
							.replace("%b_channelid%", channelid) 
							.replace("%b_userid%", userid) 
							.replace("%n_appid%", nappid) 
							.replace("%b_appid%", bappid) 
							.replace("%a_type%", type) 
							.replace("%n_account%", account);
					udpClient.sendPack(json,ip,port);
					// Reached after a reply or after the timeout, because sendPack catches its own
					// exceptions.
					udpClient.client.close();
				} catch (Exception e) {
				}
			}
		}).start();

		 
	}
 
	public void sendPack(String data,String ip,int port) {

		try { 
			DatagramPacket dp = new DatagramPacket(data.getBytes(),
					data.getBytes().length, InetAddress.getByName(ip), port);
			// The printed count is in characters, which can differ from the datagram's byte
			// length.
			System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
					.format(new Date()) + "[" + data.length() + "]发送:" + data);
			client.send(dp);

			// A reply longer than 1024 bytes is cut to the buffer size.
			byte[] buf = new byte[1024];
			DatagramPacket dp2 = new DatagramPacket(buf, buf.length);
			// Set before receive, so the wait is limited; after 20000 ms receive throws and the
			// catch ends the call.
			client.setSoTimeout(20000);
			client.receive(dp2);
			String dataStr = new String(dp2.getData(), 0, dp2.getLength());
			System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
					.format(new Date()) + "[" + dataStr.length()+"]接收:"+dataStr);
			int status = dataStr.indexOf("200");
		} catch (Exception e) { 
		}
	}
}
