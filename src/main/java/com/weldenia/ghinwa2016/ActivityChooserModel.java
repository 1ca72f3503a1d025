package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Data model for choosing an activity that handles an intent. The activities
 * are ranked by a history of previous choices. There is one instance
 * per history file, obtained via {@link #get(Context, String)}.
 */
class ActivityChooserModel extends DataSetObservable
{
    static final String TAG = ActivityChooserModel.class.getSimpleName();

    /**
     * Lock to guarantee thread safety
     */
    private static final Object LOCK = new Object();

    /**
     * Map for mapping history files to data model instances
     */
    private static final Map sRegistry = new HashMap();

    /**
     * Lock for synchronizing access to the activities, the history records and their flags
     */
    final Object historyLock = new Object();

    /**
     * List of activities that can handle the current intent.
     */
    private final List activities;

    /**
     * List with historical choice records.
     */
    final List historyRecords;

    /**
     * Sorts the activities using the history records.
     */
    private ListPairCallback historyImpl;

    /**
     * The intent for which a activity is being chosen.
     */
    private Intent intent;

    /**
     * Maximal number of history records.
     */
    private int historySize;

    /**
     * The listener asked before a chosen activity is recorded.
     */
    private Readiness listener;

    /**
     * The application context.
     */
    final Context context;

    /**
     * Flag whether it is allowed to read historical data.
     */
    private boolean canReadHistory;

    /**
     * Flag whether history read completed.
     */
    private boolean readHistoryDone;

    /**
     * Flag whether the history data model is dirty.
     */
    boolean dirty;

    /**
     * The history file name
     */
    final String historyFile;

    private static final Executor executor;

    /**
     * Executor to update history asynchronously.
     */
    static
    {
        // A single thread runs the history tasks one at a time, in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();
    }

    final Handler handler;

    /**
     * Returns the data model for the given history file, creating it if it
     * does not exist yet.
     *
     * @param context Context for loading resources.
     * @param historyFile The history file name.
     */
    public static ActivityChooserModel get( Context context, String historyFile )
    {
        // LOCK guards the registry, so concurrent callers with the same file name get one
        // instance.
        synchronized ( LOCK )
        {
            // The key is the name as passed, while the .xml suffix is added only inside the
            // instance. So "a" and "a.xml" give two models writing one file.
            ActivityChooserModel dataModel = (ActivityChooserModel)sRegistry.get( historyFile );
            if ( dataModel == null )
            {
                dataModel = new ActivityChooserModel( context, historyFile );
                sRegistry.put( historyFile, dataModel );
            }

            synchronized ( dataModel.historyLock )
            {
                // Schedule the history task only while it is allowed.
                if ( dataModel.canReadHistory && dataModel.dirty )
                {
                    // A read is queued at most once until a write re-enables it. readHistoryDone
                    // is set when the task is queued, not when it finishes.
                    dataModel.canReadHistory = false;
                    dataModel.readHistoryDone = true;
                    // With an empty file name nothing is queued, but both flags are still changed.
                    if ( !TextUtils.isEmpty( dataModel.historyFile ) )
                    {
                        executor.execute( new PlayerHost( dataModel, (byte)0 ) );
                    }
                }
            }

            return dataModel;
        }
    }

    /**
     * Creates a new instance.
     *
     * @param context Context for loading resources.
     * @param historyFile The history file name.
     */
    private ActivityChooserModel( Context context, String historyFile )
    {
        activities = new ArrayList();
        historyRecords = new ArrayList();
        historyImpl = new WeightedRanker( this, (byte)0 );
        // At most 50 records are kept. A new model is dirty and may read its history once.
        historySize = 50;
        canReadHistory = true;
        readHistoryDone = false;
        dirty = true;
        handler = new Handler();
        // The application context is kept because the model lives on in a static registry after
        // any activity ends.
        this.context = context.getApplicationContext();
        // Example: "history" becomes "history.xml", while "a.xml", "" and null stay as given.
        if ( !TextUtils.isEmpty( historyFile ) && !historyFile.endsWith( ".xml" ) )
        {
            this.historyFile = historyFile + ".xml";
        }
        else
        {
            this.historyFile = historyFile;
        }
    }

    /**
     * Sets an intent for which to choose a activity.
     *
     * @param intent Intent of interest.
     */
    public final void setIntent( Intent intent )
    {
        synchronized ( historyLock )
        {
            // Passing the same instance again does nothing. An equal but different intent reloads
            // the list.
            if ( this.intent != intent )
            {
                this.intent = intent;
                // Cleared first, so a null intent leaves the list empty.
                activities.clear();
                if ( this.intent != null )
                {
                    List services = context.getPackageManager().queryIntentActivities( intent, 0 );
                    int resolveInfoCount = services.size();
                    for ( int i = 0; i < resolveInfoCount; i++ )
                    {
                        ResolveInfo resolveInfo = (ResolveInfo)services.get( i );
                        activities.add( new WeightedResolveInfo( this, resolveInfo ) );
                    }

                    // If the query finds nothing, sortActivities does not notify observers.
                    sortActivities();
                }
                else
                {
                    notifyChanged();
                }
            }
        }
    }

    /**
     * Sets the listener asked before a chosen activity is recorded.
     */
    public final void setListener( Readiness listener )
    {
        this.listener = listener;
    }

    /**
     * Gets the number of activities that can handle the intent.
     *
     * @see #setIntent(Intent)
     */
    public final int getActivityCount()
    {
        synchronized ( historyLock )
        {
            return activities.size();
        }
    }

    /**
     * Gets an activity at a given index.
     *
     * @see #setIntent(Intent)
     */
    public final ResolveInfo getActivity( int index )
    {
        synchronized ( historyLock )
        {
            // An index outside the list throws IndexOutOfBoundsException.
            ResolveInfo resolveinfo = ( (WeightedResolveInfo)activities.get( index ) ).resolveInfo;
            return resolveinfo;
        }
    }

    /**
     * Returns the index of a provided activity.
     *
     * @see #setIntent(Intent)
     */
    public final int getActivityIndex( ResolveInfo activity )
    {
        List activities = this.activities;
        int activityCount = activities.size();
        for ( int i = 0; i < activityCount; i++ )
        {
            WeightedResolveInfo currentHistoricalRecord = (WeightedResolveInfo)activities.get( i );
            // Compared by reference, so only ResolveInfo objects taken from this model are found.
            // Any other object gives -1.
            if ( currentHistoricalRecord.resolveInfo == activity )
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Chooses a activity to handle the current intent. This will result in
     * adding a historical record for that action and construct intent with
     * its component name set.
     *
     * @see #setIntent(Intent)
     */
    public final Intent chooseActivity( int index )
    {
        // Add a record for the chosen activity.
        WeightedResolveInfo chosenActivity = (WeightedResolveInfo)activities.get( index );
        // Built from the package and class name so the returned intent targets exactly the chosen
        // activity.
        ComponentName chosenName =
                new ComponentName( chosenActivity.resolveInfo.activityInfo.packageName,
                        chosenActivity.resolveInfo.activityInfo.name );

        // A copy, so the model's own intent keeps no component.
        Intent choiceIntent = new Intent( intent );
        choiceIntent.setComponent( chosenName );

        if ( listener != null )
        {
            Intent choiceIntentCopy = new Intent( choiceIntent );
            // When the listener reports ready, null is returned and no record is added.
            final boolean handled = listener.isReady();
            if ( handled )
            {
                return null;
            }
        }

        // A plain choice adds a record with weight 1.
        final ActivityTimeWeight historicalRecord =
            new ActivityTimeWeight( chosenName, System.currentTimeMillis(), 1.0F );

        addHistoricalRecord( historicalRecord );
        return choiceIntent;
    }

    /**
     * Gets the default activity, which is the activity with
     * the highest rank.
     *
     * @return The default activity, <code>null</code> if there are no activities.
     */
    public final ResolveInfo getDefaultActivity()
    {
        synchronized ( historyLock )
        {
            if ( !activities.isEmpty() )
            {
                ResolveInfo resolveinfo = ((WeightedResolveInfo)activities.get(0)).resolveInfo;
                return resolveinfo;
            }
        }

        return null;
    }

    /**
     * Sets the default activity by adding a weighted history record for it.
     *
     * @param index The index of the activity to become the default.
     */
    public final void setDefaultActivity( int index )
    {
        WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo)activities.get( index );
        WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo)activities.get( 0 );
        float weight;
        if ( oldDefaultActivity != null )
        {
            // Add a record with a weight that makes the new default the current default.
            weight = ( oldDefaultActivity.weight - newDefaultActivity.weight ) + 5F;
        }
        else
        {
            weight = 1.0F;
        }

        ComponentName defaultName = new ComponentName( newDefaultActivity.resolveInfo.activityInfo.packageName,
                newDefaultActivity.resolveInfo.activityInfo.name );
        ActivityTimeWeight historicalRecord =
            new ActivityTimeWeight( defaultName, System.currentTimeMillis(), weight );

        addHistoricalRecord( historicalRecord );
    }

    /**
     * Adds a historical record.
     *
     * @param historicalRecord The record to add.
     * @return True if the record was added.
     */
    private boolean addHistoricalRecord( ActivityTimeWeight historicalRecord )
    {
        synchronized ( historyLock )
        {
            // ArrayList.add always returns true, so the block below always runs.
            final boolean added = historyRecords.add( historicalRecord );

            if ( added )
            {
                dirty = true;

                // Pruned before the write is queued, so at most historySize records are saved.
                pruneHistory();

                synchronized ( historyLock )
                {
                    // The historical data must be read first.
                    if ( !readHistoryDone )
                    {
                        // readHistoryDone is set only in get(), so adding a record before a read
                        // was queued throws.
                        throw new IllegalStateException( "No preceding call to #readHistoricalData" );
                    }
                    if ( dirty )
                    {
                        // After a write the model is clean but may read again. The next get()
                        // reads only once something marks it dirty.
                        dirty = false;
                        canReadHistory = true;
                        if ( !TextUtils.isEmpty( historyFile ) )
                        {
                            executor.execute( new PersistHistoryRunnable( this, (byte)0 ) );
                        }
                    }
                }

                // Sorting runs after the write is queued and notifies observers if the list is not
                // empty.
                sortActivities();
            }

            return added;
        }
    }

    /**
     * Prunes older records from the history.
     */
    final void pruneHistory()
    {
        List list = historyRecords;
        // Example: 53 records with a size of 50 removes the 3 added earliest, from the front.
        int k = list.size() - historySize;
        if ( k > 0 )
        {
            dirty = true;
            for ( int i = 0; i < k; i++ )
            {
                list.remove( 0 );
            }
        }
    }

    /**
     * Sorts the activities based on history and weight and
     * notifies observers if the data has changed.
     */
    final void sortActivities()
    {
        synchronized ( historyLock )
        {
            // An empty activity list is neither sorted nor announced.
            if ( historyImpl != null && !activities.isEmpty() )
            {
                // History is passed read-only, so the ranker cannot change the records.
                historyImpl.onListsReady( activities, Collections.unmodifiableList( historyRecords ) );
                notifyChanged();
            }
        }
    }
}
