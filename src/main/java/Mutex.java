/**
 * A class that implements the concept of a mutex.
 **/
class Mutex {

    /**
     * The current owner of the mutex.
     **/
    private Thread owner = null;

    /**
     * Wait while the mutex has an owner, then take it for the current thread.
     **/
    public synchronized void lock() {
        // wait releases this object's monitor, so unlock can run while a thread waits here.
        while (owner != null) {
            try {
                this.wait();
            }
            catch (InterruptedException e) {
                System.out.println(e.toString());
            }
        }
        owner = Thread.currentThread();
    }

    /**
     * Unlock the mutex.
     **/
    public synchronized void unlock() {
        owner = null;
        // notify wakes one waiting thread, which checks owner again.
        this.notify();
    }

}
