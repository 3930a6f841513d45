package com.pelsalix.mfapi.enterprise.api.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Runs all added workers in a loop on a single task of the given executor until stopped.
 */
public class Engine {
	private final ExecutorService executorService;
	/**
	 * Copy-on-write lets workers be added while the loop is iterating.
	 */
	private final List<Worker> workers = new CopyOnWriteArrayList<>();
	private volatile boolean running = true;

	public Engine(ExecutorService executorService) {
		this.executorService = executorService;
	}

	public void start() {
		executorService.execute(this::processWorkers);
	}

	public void stop() {
		this.running = false;
	}

	public void addWorker(Worker worker) {
		workers.add(worker);
	}

	/**
	 * running is checked once per pass, so stop takes effect after the current pass. An exception
	 * from any worker ends the task.
	 */
	private void processWorkers() {
		while (true) {
			if (!running) return;
			for (Worker worker : workers){
				worker.doWork();
			}
		}
	}


}
