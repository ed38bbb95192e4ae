package unnamed;

/**
 * Decoding thread for asynchronous decoding
 * used in ImageStreamProducer.
 */
final class ProductionThread extends Thread {
    private ImageStreamProducer producer;

    public ProductionThread(ImageStreamProducer producer) {
        this.producer = producer;

        // The thread starts while the constructor is still running, once the producer reference is
        // set.
        start();
    }
  
    /* The thread of execution  */
    @Override
    public final void run() {
        // decodes and wakes up threads waiting for data
        producer.decode();
    }
}
