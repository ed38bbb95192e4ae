package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Base class for image producers that are fed data from an InputStream.
 * Subclasses provide the codec-specific decoding (header parsing, widths, heights, and
 * pixel scan-line decoding); this class handles consumer management and pixel delivery.
 */
public abstract class ImageStreamProducer implements ImageProducer {
    /**
     * Dimensions stay -1 after a header failure or an I/O error, which sendDimensions never
     * reports because it checks failed first.
     */
    private int width;
    private int height;
    /**
     * Allocated only after the dimensions are known, so awaitRow must not be reached before
     * awaitDimensions has returned.
     */
    private boolean[] rowReady; // flags marking which rows have been decoded

    private int[][] pixels; // already decoded pixels

    private InputStream input; // input stream

    private boolean started = false;
    private boolean dimensionsReady = false; // can get image width/height?
    private boolean failed = false;          // has decoding failed?

    private boolean producing = false;

    private Vector consumers = new Vector();

    private static final ColorModel DEFAULT_MODEL = ColorModel.getRGBdefault(); // color model

    /**
     * Decoding does not start here; the first startProduction call starts it on a separate thread.
     */
    public ImageStreamProducer(InputStream input) {
        this.input = input;
    }

    // abstract: read the image header
    abstract void readHeader(InputStream input) throws IOException;

    // abstract: get image width
    abstract int readWidth();

    // abstract: get image height
    abstract int readHeight();

    // abstract: decode one pixel scan line
    abstract void readRow(InputStream input, int[] row) throws IOException;

    // Decodes the image
    final void decode() {
        try {
            readHeader(input);

            width = readWidth();
            height = readHeight();
            // A subclass signals an unusable header by returning -1 for either dimension; waiters
            // are woken so that they see failed and stop.
            if ((width == -1) || (height == -1)) {
                failed = true;
                notifyProgress();
                return;
            }

            // initialize the flags showing which rows have been decoded
            rowReady = new boolean[height];
            for(int i = 0; i < height; ++i)
                rowReady[i] = false;

            // wake up threads waiting for height and width
            dimensionsReady = true;
            // Dimensions are published before any pixel array exists, so waiters may send
            // dimensions while rows are still being decoded.
            notifyProgress();

            // decode into pixels[][] array
            pixels = new int[height][width];
            for(int i = 0; i < height; ++i) {
                // Each row is published only after readRow fills it, so sendRow never hands out a
                // partly decoded row.
                readRow(input, pixels[i]);
                rowReady[i] = true;
                notifyProgress(); // wake up threads waiting for rows
            }
        } catch(IOException e) {
            // All state is cleared and waiters are woken so that every blocked consumer sees
            // failed and stops. The lock keeps a delivering sendRow from seeing the arrays cleared
            // between its check of failed and its use of them.
            synchronized (this) {
                failed = true;
                width = -1;
                height = -1;
                rowReady = null;
                pixels = null;
                notifyProgress();
            }
        }
    }

    // notify to all threads that data has arrived
    private synchronized void notifyProgress() {
        notifyAll();
    }

    // wait until the dimensions are known (or an error occurs)
    private synchronized void awaitDimensions() {
        // An interrupt does not end the wait; only a state change signalled through notifyProgress
        // does.
        while((!failed) && (!dimensionsReady)) {
            try {
                wait();
            } catch(InterruptedException e) {}
        }
    }

    // wait until the row has been decoded (or an error occurs)
    private synchronized void awaitRow(int row) {
        while((!failed) && (!rowReady[row])) {
            try {
                wait();
            } catch(InterruptedException e) {}
        }
    }

    // sends width, height, color model and delivery hints
    private void sendDimensions(ImageConsumer consumer) {
        if(failed)
            return;
        consumer.setDimensions(width, height);
        consumer.setColorModel(DEFAULT_MODEL);
        consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
    }

    private void sendRow(ImageConsumer consumer, int row) {
        if(failed)
            return;
        // Blocks on the decoding thread until this row is ready, so consumers receive rows as they
        // arrive.
        awaitRow(row);
        // Checked again because decoding can fail while this thread was waiting; the check and
        // the delivery hold the lock that decode clears the state under.
        synchronized (this) {
            if(failed)
                return;
            consumer.setPixels(0, row, width, 1, DEFAULT_MODEL, pixels[row], 0, width);
        }
    }

    /**
     * Every consumer gets exactly one completion status, IMAGEERROR when decoding failed.
     */
    private void sendComplete(ImageConsumer consumer) {
        if(failed) {
            consumer.imageComplete(ImageConsumer.IMAGEERROR);
        } else {
            consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
        }
    }

    // adds a consumer to the list of consumers that will receive image data later
    public void addConsumer(ImageConsumer consumer) {
        if(consumer != null) {
            // A duplicate consumer is ignored, so one consumer is never sent the image twice in
            // one pass.
            if(!isConsumer(consumer)) {
                consumers.addElement(consumer);
            }
        }
    }

    // whether a consumer already is on the list
    public boolean isConsumer(ImageConsumer consumer) {
        return consumers.contains(consumer);
    }

    // removes the consumer from the list of consumers
    public void removeConsumer(ImageConsumer consumer) {
        consumers.removeElement(consumer);
    }

    // asks ImageProducer to render an image for the consumer
    public void startProduction(ImageConsumer consumer) {
        addConsumer(consumer);   // add a consumer of which will be sent scan data
        synchronized (this) {
            if(!started) {  // start decoding only once, even when two threads call at once
                started = true;
                // The thread starts itself in its constructor, so no reference needs to be kept.
                new ProductionThread(this);
            }
        }

        // Consumers added while a pass is running are only stored; this call returns and they get
        // no data until a later request.
        if(!producing) {
            // sets the producer state active
            producing = true;

            // A snapshot is taken so that removals during delivery do not shift the indices being
            // walked.
            ImageConsumer iBuff[] = new ImageConsumer[consumers.size()];
            for(int i = 0; i < iBuff.length; i++) {
                iBuff[i] = (ImageConsumer) consumers.elementAt(i);
            }

            // wait while the header info is decoded
            awaitDimensions();

            // send the image dimensions, width and height, through all consumers,
            for(int i = 0; i < iBuff.length; i++)
                sendDimensions(iBuff[i]);

            // send image pixels to all consumers
            for(int i = 0; i < height; ++i)
                for(int j = 0; j < iBuff.length; j++)
                    sendRow(iBuff[j], i);

            // signal the consumers that the image is complete
            for(int i = 0; i < iBuff.length; i++) {
                sendComplete(iBuff[i]);
            }

            producing = false;
        }
    }

    /**
     * The image is decoded only once; a resend replays stored rows and still waits for any rows
     * not yet decoded.
     */
    public void requestTopDownLeftRightResend(ImageConsumer consumer) {
        addConsumer(consumer);
        awaitDimensions();
        sendDimensions(consumer);
        for(int i = 0; i < height; ++i)
            sendRow(consumer, i);
        sendComplete(consumer);
    }

}
