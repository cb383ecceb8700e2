/*
 * Captures microphone audio in 100 ms blocks on a Timer thread. It sends the audio as RTP packets
 * over a set socket or, when no socket is set, writes the bytes read to an output file. Callers
 * set the sink, encoder and limits, then startEncoding resets the counters and schedules
 * UdateTimeTask, which runs OnBlockProcessing under the instance lock. stopEncoding takes the same
 * lock, cancels the timer and releases the recorder. The shared byte buffer is both the PCM read
 * target and the array given to the RtpPacket, with its first 12 bytes kept for the header.
 */
package com.gallatec.android.sip;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.gallatec.net.RtpPacket;
import com.gallatec.net.RtpSocket;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecord2 {
    public final static int PCM = 5;
    public final static int G711_uLaw = 6;
    public final static int G711_aLaw = 7;
    public final static int G722_2_AMR_WB = 8;
    public final static int G729 = 9;
    public final static int ILibc = 10;

    public final static int RTP_Header = 12;

    private FileOutputStream fdObj = null;

    private RtpSocket rtp_socket = null;
    private RtpPacket rtp_packet = null;

    private int output_format = PCM;

    // Recording states
    private boolean         running;
    private long            max_filesize_bytes;
    private long            encodingByte;

    private int             max_duration_ms;
    private int             duration_ms;
    private int             samplingInSec = 10;

    private Thread t;
    private String          usedCodec = "uLaw";

    private int             bufferSizeTimes = 4;
    private int             bufferSize;

    private int             payload_size=0;
    // Recording objects


    private AudioRecord audioRecord=null;

    Timer timer=null;
    UdateTimeTask mTask= new UdateTimeTask();
    public AudioRecord2(int audioSource,
                       int sampleRateInHz,
                       int channelConfig,
                       int audioFormat,
                       int bufferSizeInBytes) throws java.lang.IllegalArgumentException
    {
        // Get the minimum buffersize, and use four times as much.
        bufferSize = bufferSizeTimes * AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig,
                audioFormat);


        // The source is MediaRecorder.AudioSource.MIC and the size is the enlarged bufferSize, not
        // the passed arguments.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                bufferSize);
        // One block is a tenth of a second of samples, e.g. 8000 Hz gives 800; each array adds
        // room for the 12 header bytes.
        sizeInShorts = audioRecord.getSampleRate()/samplingInSec;

        lineShortBuffer = new short[sizeInShorts+RTP_Header];
        outAudioData =    new short[sizeInShorts+RTP_Header];
        buffer =        new byte[ sizeInShorts+RTP_Header];

    }

    public void setMaxDuration(int max_duration_ms) throws java.lang.IllegalArgumentException
    {
        if(max_duration_ms <= 0) {
            this.max_duration_ms = 0;
        }
        // granularity is 100 ms
        else {
            // Rounds down to the 100 ms block, e.g. 1250 becomes 1200; the 0 stored for
            // non-positive input means no limit, through durationMask.
            this.max_duration_ms = (max_duration_ms / 100) * 100;
        }
    }

    public int getMaxDuration() { return max_duration_ms; }

    /**
     * Non-positive sizes store 0, which startEncoding treats as no limit.
     */
    public void setMaxFileSize(long filesize) {
        if(filesize <= 0) {
            this.max_filesize_bytes = 0;
        }
        else {
            this.max_filesize_bytes = filesize;
        }
    }

    public long getMaxFileSize() { return max_filesize_bytes; }

    private short[] lineShortBuffer;
    private short[] outAudioData;
    private byte[]  buffer;

    private int sizeInShorts;
    private int sampling ;
    private long ts;
    private int seqn;
    public void OnBlockProcessing(AudioRecord audioRecord,int sizeInBytes)
    {
        int bytesRead = 0;
        int payload_type=0;

        // each block is read and sent in five parts
        int partsPerBlock=5;
        // At 8000 Hz a block of 800 samples splits into five parts of 160 samples, each sent as
        // one packet.
        for(int kk=0;kk<partsPerBlock;kk++) {
            switch (output_format) {
                case PCM:
                    // PCM reads bytes: 800 * 2 / 5 = 320 bytes, or 160 16-bit samples, placed
                    // after the header space.
                    bytesRead = audioRecord.read(buffer, RTP_Header, sizeInBytes*2 / partsPerBlock);
                    break;

                case G711_uLaw:
                    // G.711 modes read 160 shorts into outAudioData; formats with no case read
                    // nothing, leaving bytesRead at 0.
                    bytesRead = audioRecord.read(outAudioData, 0, sizeInBytes / partsPerBlock);
                    payload_type = 0;//uLaw
                    break;

                case G711_aLaw:
                    bytesRead = audioRecord.read(outAudioData, 0, sizeInBytes / partsPerBlock);
                    payload_type = 8;//aLaw
                    break;

                case G722_2_AMR_WB:

                    break;
                case G729:

                    break;
                default:
                    break;
            }//end switch
            // With no size limit the mask is 0, so nothing is subtracted; otherwise the bytes read
            // count down from the limit.
            encodingByte = encodingByte - (bytesRead & filesizeMask);

            if (rtp_socket != null) {

                rtp_packet.setSequenceNumber(seqn++);

                // encode & send data
                rtp_packet.setPayloadLength((output_format == PCM ? payload_size*2 : payload_size));

                // 0 and 8 are the static RTP payload types for G.711 u-law and A-law; PCM keeps 0.
                rtp_packet.setPayloadType(payload_type);

                // 160 timestamp units per part, matching 160 samples at 8000 Hz.
                ts = ts + 160;
                rtp_packet.setTimestamp(ts);

                try {
                    rtp_socket.send(rtp_packet);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
            // save the raw data if desired
                if (fdObj != null) {
                    try {
                            // Only reached when no RTP socket is set; the bytes written start
                            // after the header space.
                            fdObj.write(buffer, RTP_Header, bytesRead);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Each block takes sampling (100 ms) off the remaining duration, again masked to 0 when
        // there is no limit.
        duration_ms = duration_ms - (sampling & durationMask);

        // Stop recording once the size or duration limit is used up
        if(encodingByte < 0 || duration_ms < 0)
            audioRecord.stop();


    }


    private int durationMask = 0;
    private int filesizeMask  = 0;
    public void startEncoding() {

        // A sink is needed first: without a socket or a file this returns without recording, and a
        // second call while running does nothing.
        if(rtp_socket == null && fdObj == null) {
            return;
        }

        if(!running) {
            ts = System.currentTimeMillis();
            audioRecord.startRecording();

            sizeInShorts = audioRecord.getSampleRate()/samplingInSec;


            // Block length in ms: sizeInShorts is a tenth of the rate, so this is 100.
            sampling = sizeInShorts * 1000 / audioRecord.getSampleRate();

            encodingByte  = getMaxFileSize();
            duration_ms   = getMaxDuration();

            filesizeMask    = getMaxFileSize()==0?0:Integer.MAX_VALUE;
            durationMask    = getMaxDuration()==0?0:Integer.MAX_VALUE;

            // init stuff for RTP encoding if enabled


            if(rtp_socket != null) {


                payload_size = sizeInShorts/5;

                rtp_packet = new RtpPacket(buffer, 0);
                // Random SSRC below 1,000,000 for this stream.
                rtp_packet.setSscr((long)(Math.random()*1000000));
            }

            running = true;
            timer = new Timer();
            // the first block fires about 150 ms after recording started
            long timer_interval = System.currentTimeMillis() - ts;
            // ts now holds the ms spent starting the recorder and is the base that the 160 steps
            // add to.
            ts = timer_interval;
            // Delay to the first block: 20 ms already spent gives 150 - 20 + 1 = 131 ms, and 150
            // ms or more gives 1 ms. Blocks then fire every 100 ms.
            timer_interval = timer_interval >=150 ? 1 : (150 - timer_interval) +1;

            if(AppFocused.inDebug)System.out.println("-------------------- Before timer.scheduleAtFixedRate(mTask, 50, 100) @ "+ System.currentTimeMillis() + " fire " + timer_interval);

            timer.scheduleAtFixedRate(mTask,timer_interval, 100);
        }
    }

    /**
     * Shares the lock with UdateTimeTask, so a running block finishes before the recorder is
     * stopped and released. audioRecord is then null, which makes later ticks skip, and this
     * instance can't be started again.
     */
    public synchronized void stopEncoding() {
        if (running ==true){
            running=false;
            timer.cancel();
        }
        if(audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (Exception e) {

            }
        }
    }
    class UdateTimeTask extends TimerTask {

        @Override
        public void run() {
            synchronized (AudioRecord2.this) {
                if (running && audioRecord != null)
                    OnBlockProcessing(audioRecord, sizeInShorts);
            }

        }

    }





    /**************************************************************************************/


    /**
     * Sets the output file descriptor for storing the encoded/compressed
     * data. This method needs to be called before recording starts.
     * @param fd the file descriptor used for storing the encoded data
     */
    public void setOutputFile(FileDescriptor fd)  {
        fdObj = new FileOutputStream(fd);
    }

    /**
     * If the file can't be opened, the trace is printed and any earlier stream stays in fdObj.
     */
    public void setOutputFile(String s)  {
        try {
            fdObj = new FileOutputStream(s);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets an RTP socket which will be used for RTP encoding.
     * @param socket An RTP socket which will be used for sending data
     */
    public void setRtpSocket(RtpSocket socket) {
        rtp_socket = socket;
    }

    public void setAudioEncoder(int output_format) {
        // Codes outside PCM..ILibc fall back to PCM.
        if(output_format < PCM || output_format > ILibc) this.output_format = PCM;
        else this.output_format = output_format;
    }

    /**
     * Returns the audio format
     * @return audio format
     */
    public int getAudioEncoder() {
        return output_format;
    }

}
