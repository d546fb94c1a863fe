package com.talrovel.accuroam.service;

import android.content.Intent;

/**
 * Runnable that starts CallHomeService with the callHomeAlarmTrigger extra set to the
 * OUTSIDE_SESSION_TIMER name, building the intent from the service's context field.
 */
final class OutsideSessionTimerTask implements Runnable {
    final CallHomeService service;

    OutsideSessionTimerTask(CallHomeService callHomeService) {
        service = callHomeService;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(service.context, CallHomeService.class);
        intent.putExtra("callHomeAlarmTrigger", CallHomeTrigger.OUTSIDE_SESSION_TIMER.toString());
        service.startService(intent);
    }

}
