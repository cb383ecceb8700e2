/*
 * Plays audio that arrives over RTP. A background thread receives packets from the given socket
 * into one shared buffer and writes each payload, minus the 12-byte header, to a streaming
 * AudioTrack. The constructor builds the track, startPlaying starts both the track and the thread,
 * and either stop method ends the thread and releases the track. The running flag, the thread
 * handle and the track are shared by the caller, the receiving thread and, for stopUIPlaying, an
 * AsyncTask worker.
 */
package gov.nist.applet.phone.media.protocol.transport;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.AsyncTask;

import com.gallatec.net.RtpPacket;
import com.gallatec.net.RtpSocket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class Receiver {
    private RtpSocket rtp_socket;


    Thread t = null;
    
    public Receiver(RtpSocket rtp_socket, int frequency, int channelConfiguration, int audioEncoding) {
        this.frequency = frequency;
        this.channelConfiguration = channelConfiguration;
        this.audioEncoding = audioEncoding;
        this.rtp_socket = rtp_socket;

        initAudioTrack();
    }

    private void initAudioTrack() {
        playBufSize = AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding);

        // The track's buffer is four times the minimum size the platform reports for this rate,
        // channel layout and encoding.
        audioTrack = new AudioTrack(0, frequency, channelConfiguration, audioEncoding, playBufSize * 4, AudioTrack.MODE_STREAM);
    }

    public void stopUIPlaying() {
        // This guard makes repeated stop calls, or a stop before startPlaying, do nothing.
        if(!running) {
            return;
        }

        // The waiting and the track release run on the task's worker thread, so the caller returns
        // at once.
        new StopMediaTask().execute();
        running = false;

        tGate_socket = false;
    }
    public void stopPlaying() {
        if(!running) {
            return;
        }
        running = false;

        tGate_socket = false;
        // This blocks the calling thread in 100 ms steps until the receiver thread ends. The
        // thread ends once it sees running false, sees its interrupt flag, or hits an IOException
        // such as a socket timeout. The track is stopped only after that, so write is not called
        // on a released track.
        if(t != null) {
            while (true) {
                if(t.isAlive()) {
                    t.interrupt();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            t = null;
        }

        if(audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * This flag is read once when the thread starts and picks a 6000 ms or 2000 ms receive
     * timeout. Both stop methods reset it to false.
     */
    public static boolean tGate_socket = false;
    public void startPlaying() {
        audioTrack.play();
        running = true;

        t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(tGate_socket) {
                        rtp_socket.getDatagramSocket().setSoTimeout(6000);
                    } else {
                        rtp_socket.getDatagramSocket().setSoTimeout(2000);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                long startTime = System.currentTimeMillis();
                while(running) {
                    // interrupted() clears the flag as it reads it.
                    if (Thread.currentThread().interrupted()) {
                        break;
                    }
                    try {
                        rtp_socket.receive(rtp_packet);
                        int payLoadLength = rtp_packet.getPayloadLength();
                        // Empty packets are skipped and do not advance startTime.
                        if (payLoadLength > 0) {
                            audioTrack.write(buffer, RTP_HEADER, payLoadLength);
                            // pace playback against a 20 ms frame clock
                            if ((System.currentTimeMillis() - startTime) < 5) {
                                try {
                                    Thread.currentThread().sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            startTime += 20;
                        }
                    } catch(IOException e) {

                        if (e instanceof PortUnreachableException) {
                            System.out.println("--------PortUnreachableException");
                        } else if (e instanceof SocketTimeoutException) {
                            System.out.println("--------SocketTimeoutException");
                        } else if (e instanceof InterruptedIOException) {
                            System.out.println("--------InterruptedIOException");
                        }
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });

        t.start();
    }



    /**
     * Field initializers run before the constructor body, so the constructor's arguments always
     * replace these three values.
     */
    private int frequency = 8000;
    private int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    
    private static int RTP_HEADER = 12;
    private boolean running = false;
    /**
     * This is 12 + 320 = 332 bytes. At 8000 Hz, 16-bit mono, 160 samples × 2 bytes is one 20 ms
     * frame.
     */
    private byte[] buffer = new byte[RTP_HEADER + 160 * 2];
    private RtpPacket rtp_packet = new RtpPacket(buffer, 0);
    private int playBufSize;
    private AudioTrack audioTrack;

    /**
     * This repeats the teardown in stopPlaying inside doInBackground, off the caller's thread.
     */
    class StopMediaTask extends AsyncTask<byte[], String, String> {
        @Override
        protected String doInBackground(byte[]... params) {
            if(t != null) {
                while (true) {
                    if(t.isAlive()) {
                        t.interrupt();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                t = null;
            }

            if(audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            return null;
        }
    }
}
