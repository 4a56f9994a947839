/*
 * Collects wall-clock timing statistics in one tree per class: a top-level node per class,
 * function nodes under it from start(), and step nodes under a function from step(). Calls on user
 * threads only capture the current time in a Snap and queue it. A single daemon thread drains the
 * queue in order and applies each snap to the tree, so start, step and end for a function take
 * effect in the order they were issued. start returns a new, unregistered node that the log thread
 * matches by its path of topics to a registered node, registering it the first time that path is
 * seen. Registered nodes keep count, last, mean, min and max in milliseconds and print as an
 * indented table through log4j or the standard streams, gated by a global switch and a per-class
 * flag.
 */
package com.welvivio.util.log;

import com.welvivio.util.string.StringTransformer;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimeStatistics implements ITimeStatistics
{
    /**
     * Returns the single top-level node for a class, keyed by its fully qualified name and created
     * on first request.
     */
    public static ITimeStatistics Logger(Class cls)
    {
        if(null == cls)
        {
            // With no class given, the class that called this method is the one named.
            cls = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        }
        String name = StringTransformer.getClassShortName(cls);
        String qname = cls.getName();
            
        // Lookup and insert happen under one lock, so concurrent first calls for a class cannot
        // create two nodes.
        synchronized(TopLoggers)
        {
            ITimeStatistics rv = (ITimeStatistics) TopLoggers.get(qname);
            if (null == rv)
            {
                rv = new TimeStatistics(Type_Class, name, null);
                TopLoggers.put(qname, rv);
            }
            return rv;
        }
    }    
    
    /**
     * Queues the clear behind snaps already waiting, so it takes effect only after they are
     * applied on the log thread; ClearAll instead clears at once on the calling thread.
     */
    public static void SafeClearAll()
    {
        if(!Enabled)
        {
            return;
        }
        cacheSnap(new Snap(Action_Clear, null, false));
    }
    
    public static void ClearAll()
    {
        synchronized(TopLoggers)
        {
            Iterator it = TopLoggers.values().iterator();
            while(it.hasNext())
            {
                ITimeStatistics tl = (ITimeStatistics) it.next();
                tl.clear();
            }
        }        
    }
    
    /**
     * Printing also goes through the queue, so it reflects every snap issued before it. Any node
     * prints its whole class tree, because the log thread passes that node's root; a null or
     * foreign root prints every class. bClear is honored only when every class is printed.
     */
    public static void SafePrint(ITimeStatistics root, boolean bClear)
    {
        if(!Enabled)
        {
            return;
        }
        TimeStatistics ts = null;
        if(root instanceof TimeStatistics)
        {
            ts = (TimeStatistics) root;
        }
        cacheSnap(new Snap(Action_Print, ts, bClear));
    }
    
    /**
     * Reports either all top-level nodes, clearing each right after its report when bClear is set,
     * or only the one identical to toPrint, without clearing. A toPrint that is not a top-level
     * node prints "Nothing".
     */
    public static void PrintOut(StringBuffer sb, ITimeStatistics toPrint, boolean bClear)
    {
        if(null == sb)
        {
            sb = new StringBuffer();
        }
        
        synchronized(TopLoggers)
        {
            Iterator it = TopLoggers.values().iterator();
            while(it.hasNext())
            {
                ITimeStatistics tl = (ITimeStatistics) it.next();
                if(null == toPrint)
                {
                    tl.report(sb);
                    if(bClear)
                    {
                        tl.clear();
                    }
                }
                else if(tl == toPrint)
                {
                    tl.report(sb);
                    break;
                }
            }
        }
        
        // An empty buffer means no class produced a row, for example because no class has
        // requested a logger.
        if(0 == sb.length())
        {
            sb.append("Nothing");
        }
        logOut(sb, true);
    }
    
    /*
     * Switches logging on or off; when switched off, everything collected so far is printed and cleared.
     */
    public static void SafeEnable(boolean en)
    {
        if(en != Enabled)
        {
            // On disable, the final print snap is queued while Enabled still lets cacheSnap take it.
            if(!en)
            {
                cacheSnap(new Snap(Action_Print, null, true));
            }
            Enabled = en;
        }
    }
    
    /**
     * With c null, every class is set to en. With exclusive, every class is first set to !en and
     * then c alone to en, so EnableClass(A.class, true, true) times only A. Turning a class on
     * also turns the global switch on; turning one off never turns the switch off. A class never
     * passed to Logger is not found and is ignored.
     */
    public static void EnableClass(Class c, boolean en, boolean exclusive)
    {
        synchronized(TopLoggers)
        {    
            if((null == c) || exclusive)
            {
                boolean oen = (null == c) ? en : !en;
                Iterator it = TopLoggers.values().iterator();
                while(it.hasNext())
                {
                    TimeStatistics tl = (TimeStatistics) it.next();
                    tl.setEnable(oen);
                }
            }
            
            if (null != c)
            {
                TimeStatistics rv = (TimeStatistics) TopLoggers.get(c.getName());
                if (null != rv)
                {
                    rv.setEnable(en);
                }
            }
        }
        
        if(en)
        {
            SafeEnable(en);
        }
    }
    
    /**
     * When disabled, this node itself is returned, so later step and end calls on it do nothing.
     * An empty name is taken from the stack trace, where index 1 is the frame that called start.
     * The returned node is new and unregistered, and later step and end calls are made on it.
     */
    public ITimeStatistics start(String funcName)
    {
        if(!isEnabled())
        {
            return this;
        }
        
        if((null == funcName) || (0 == funcName.length()))
        {
            StackTraceElement[] st = new Throwable().getStackTrace();
            funcName = st[1].getMethodName();
        }
        
        return new Snap(Action_Start, 
            new TimeStatistics(Type_Func, funcName, this)).cache();
    }

    /**
     * The step is measured from its function's last mark, which is set by the previous step or by
     * the start, so each step records the time since the one before it.
     */
    public void step(String stepName)
    {
        if(!isEnabled())
        {
            return;
        }
        new Snap(Action_Step, new TimeStatistics(Type_Step, stepName, this)).cache();
    }

    /**
     * Times this function node from its start mark; with bPrint the whole class tree is printed
     * once the end has been applied.
     */
    public void end(boolean bPrint)
    {
        if(!isEnabled())
        {
            return;
        }
        
        new Snap(Action_End, this, bPrint).cache();
    }

    /**
     * A node is clean when it and all its descendants have a zero count. A root's count holds its
     * enable flag, so a disabled root (count -1) is never clean.
     */
    public boolean isClean()
    {
        if(0 != _times)
        {
            return false;
        }
        
        synchronized(_children)
        {
            Iterator it = _children.iterator();
            while(it.hasNext())
            {
                ITimeStatistics tl = (ITimeStatistics) it.next();
                if(!tl.isClean())
                {
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Resets measurements down the tree. A root's count is left alone because it stores the enable
     * flag; children stay registered, so later timings go to the same nodes.
     */
    public void clear()
    {
        _startTm = _endTm = _maxTm = _minTm = _meansTm = _lastTm = 0;
        if(null != _parent)
        {
            _times = 0;
        }
        
        synchronized(_children)
        {
            Iterator it = _children.iterator();
            while(it.hasNext())
            {
                ITimeStatistics tl = (ITimeStatistics) it.next();
                tl.clear();
            }
        }
    }

    /**
     * A clean node with children is skipped together with its whole subtree, while a clean leaf
     * prints "not be checked". Rows come one per node, depth first in registration order, each on
     * a new line unless the buffer was empty.
     */
    public StringBuffer report(StringBuffer to)
    {
        boolean bClean = isClean();
        if(bClean && hasChild())
        {
            return to;
        }
            
        if(null == to)
        {
            to = new StringBuffer();
        }
        
        if(to.length() > 0)
        {
            to.append(NewLine);
        }
        to.append(getIndentString(type2String(true), _level))
            .append(" ");
        // Top-level nodes carry no timings, so their row serves as the column header for the rows
        // beneath.
        if(0 == _level)
        {
            to.append("#\t").append("last\t").append("means\t")
                .append("min\t").append("max (ms)");
        }
        else if(bClean)
        {
            to.append("not be checked");
        }
        else
        {
            to.append(_times).append("\t").append(_lastTm).append("\t")
                .append(_meansTm).append("\t").append(_minTm).append("\t")
                .append(_maxTm);
        }
        
        synchronized(_children)
        {
            Iterator it = _children.iterator();
            while(it.hasNext())
            {
                ITimeStatistics tl = (ITimeStatistics) it.next();
                tl.report(to);
            }
        }
        return to;
    }
    
    private TimeStatistics getRoot()
    {
        return (null == _parent) ? this : _parent.getRoot();
    }
    
    private boolean isRoot()
    {
        if(null == _parent)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Timing is on only when the global switch is on and this node's root has a count of zero or
     * more.
     */
    private boolean isEnabled()
    {
        if(!Enabled)
        {
            return false;
        }
        
        if(null == _parent)
        {
            return (_times < 0) ? false : true;
        }
        return _parent.isEnabled();
    }
    
    private void setEnable(boolean enable)
    {
        if(null == _parent)
        {
            _times = enable ? 0 : -1;
            return;
        }
        _parent.setEnable(enable);
    }
    
    /**
     * Maps a node built by start or step onto the registered node with the same chain of topics
     * below the same root, resolving ancestors first. For a step "load" under a fresh "run" node,
     * "run" is resolved under the class node and then "load" is looked up under it. With bRegist
     * an unseen path registers this node itself; without it the result is null. A root yields
     * null.
     */
    private TimeStatistics getRealLogger(boolean bRegist)
    {
        if(null == _parent)
        {
            return null;
        }
        
        TimeStatistics parent = _parent.isRoot() ? _parent :
            _parent.getRealLogger(bRegist);
        if(null == parent)
        {
            return null;
        }
        
        TimeStatistics rv = parent.getChild(_topic);
        if((null == rv) && bRegist)
        {
            // Re-pointing _parent makes later lookups from this node go through registered nodes
            // only.
            rv = this;
            rv._parent = parent;
            parent.addChild(rv);
        }
        return rv;
    }
    
    private String type2String(boolean plusTopic)
    {
        String rv = "Step";
        switch(_type)
        {
            case Type_Class:
                rv = "Class";
                break;
            case Type_Func:
                rv = "Func";
                break;
            default:
                break;
        }
        
        // A function node with topic "run" gives "Func run".
        return plusTopic ? new StringBuffer(rv).append(" ").append(_topic).toString() : rv;
    }
    
    private boolean hasChild()
    {
        synchronized(_children)
        {
            return !_children.isEmpty();
        }
    }
    
    private TimeStatistics getChild(String topic)
    {
        if(null == topic)
        {
            return null;
        }
        
        synchronized(_children)
        {
            return (TimeStatistics) (_childrenByName.get(topic));
        }
    }
    
    /**
     * The first node for a topic wins and later ones are dropped, so each topic appears once per
     * parent. The list keeps report order and the map serves lookups; both change only under the
     * list's lock.
     */
    private void addChild(TimeStatistics child)
    {
        synchronized(_children)
        {
            if((null == child) || (null == child._topic) || _childrenByName.containsKey(child._topic))
            {
                return;
            }
            
            _children.add(child);
            _childrenByName.put(child._topic, child);
        }
    }
    
    /**
     * @param tm unit is ms
     */
    private void setTime(long tm)
    {
        // Roots keep no timings because their count holds the enable flag.
        if(null == _parent)
        {
            return;
        }
        
        _times ++;
        _lastTm = tm;
        // After a clear the count is 0, so the first sample afterwards lands here and seeds all
        // statistics.
        if(1 >= _times)
        {
            _times = 1;
            _maxTm = _minTm = _meansTm = tm;
            return;
        }
        
        if(_maxTm < tm)
        {
            _maxTm = tm;
        }
        if(_minTm > tm)
        {
            _minTm = tm;
        }
        // Running mean with integer division: with a mean of 10 over 2 samples and a new 13, the
        // count becomes 3 and the mean (13 + 10 × 2) / 3 = 11, the fraction dropped. A sample
        // equal to the mean leaves the mean unchanged, so the arithmetic is skipped.
        if(_meansTm != tm)
        {
            tm += _meansTm * (_times - 1);
            tm /= _times;
            _meansTm = tm;
        }        
    }
    
    private TimeStatistics(int type, String topic, TimeStatistics parent)
    {
        _type = type;
        _topic = topic;
        _children = new ArrayList();
        _childrenByName = new HashMap();
        _parent = parent;
        // The level is one more than the parent's and sets the indentation in reports.
        _level = (null == parent) ? 0 : parent._level + 1;
        _meansTm = _minTm = _maxTm = _endTm = _startTm = 0;
    }
    
    /**
     * _startTm marks when this node's current timing began; _endTm is the last mark, set by this
     * node's own snaps or its children's, from which the next child step is measured.
     */
    long _startTm;
    long _endTm;
    long _maxTm;
    long _minTm;
    long _meansTm;
    long _lastTm;
    int _level;
    /**
     * The number of samples; in a root it is instead the enable flag, 0 for on and -1 for off.
     */
    int _times;
    int _type;
    String _topic;
    TimeStatistics _parent;
    List _children;
    Map _childrenByName;
    
    /**
     * One queued event: its action, the node it concerns and the time it was issued. That time is
     * taken at construction on the caller's thread, so durations stay correct however late the log
     * thread applies the snap.
     */
    private static class Snap
    {
        Snap(int action, TimeStatistics tl)
        {
            this(action, tl, false);
        }
        
        Snap(int action, TimeStatistics tl, boolean print)
        {
            _snapTime = System.currentTimeMillis();
            _action = action;
            _timeLogger = tl;
            _status = Status_Created;
            _printOut = print;
        }
        
        TimeStatistics cache()
        {
            _status = Status_Cached;
            cacheSnap(this);
            return _timeLogger;
        }
        
        /**
         * Runs on the log thread. Start and step resolve and register their node, then mark it; a
         * step also records the time since its function's last mark, while a start records
         * nothing. End only looks its node up, and an end whose path was never registered prints a
         * complaint instead of timing.
         */
        void log()
        {
            _status = Status_Logging;
            print(" is fired", true);
            
            switch(_action)
            {
                case Action_Start:
                case Action_Step:
                {
                    TimeStatistics tl = _timeLogger.getRealLogger(true);
                    if(null != tl)
                    {
                        _status = Status_Logged;
                        // A -1 start means mark only, with no sample; for a step, tl._parent is
                        // the registered function node.
                        setTime(tl, (Action_Step == _action) ? tl._parent._endTm : -1);
                    }
                    else
                    {
                        setTime(_timeLogger, -1);
                    }
                    break;
                }
                
                case Action_End:
                {
                    // End must not register, or a path without a matching start would begin
                    // counting.
                    TimeStatistics tl = _timeLogger.getRealLogger(false);
                    if(null != tl)
                    {
                        setTime(tl, tl._startTm);
                        if(_printOut)
                        {
                            PrintOut(null, _timeLogger.getRoot(), false);
                        }
                    }
                    else
                    {
                        if(null != (_timeLogger._parent))
                        {
                            print(new StringBuffer(" unregisted to parent: ")
                                .append(_timeLogger._parent._topic).toString(), false);
                        }
                        else
                        {
                            print(" no parent!", false);
                        }
                    }
                    break;
                }
                
                case Action_Print:
                    // Print and clear snaps set Timed directly, so finalize does not report them.
                    _status = Status_Timed;
                    if (null != _timeLogger)
                    {
                        PrintOut(null, _timeLogger.getRoot(), false);
                    }
                    else
                    {
                        PrintOut(null, null, _printOut);
                    }
                    break;
             
                case Action_Clear:
                    _status = Status_Timed;
                    ClearAll();
                    break;
                    
                default:
                    break;
            }
        }
        
        /**
         * set time diff to TimeLogger
         * @param tl which to set
         * @param start 
         */
        private void setTime(TimeStatistics tl, long start)
        {
            // A positive start yields a sample: marked at 1000 and snapped at 1250 records 250 ms.
            // Zero means the node was never marked, so no sample is taken; a negative start only
            // moves the marks.
            if(0 < start)
            {
                _status = Status_Timed;
                tl.setTime(_snapTime - start);
            }
            else if(0 == start)
            {
                print(" no started time!", false);
            }
            
            // Moving the parent's mark makes the next sibling step measure from this point.
            if(null != tl._parent )
            {
                tl._parent._endTm = _snapTime;
            }
            tl._startTm = tl._endTm = _snapTime;
        }
        
        private String actionString()
        {
            switch (_action)
            {
                case Action_Start:
                    return "Start";
                    
                case Action_Step:
                    return "Step";
                    
                case Action_End:
                    return "End";
                    
                default:
                    return "";
            }
        }
        
        private String statusString()
        {
            switch(_status)
            {
                case Status_Created:
                    return "created";
                    
                case Status_Cached:
                    return "cached";
                    
                case Status_Logging:
                    return "logging";
                    
                case Status_Logged:
                    return "logged";
                    
                case Status_Timed:
                    return "timed";
                    
                default:
                    return "";
            }
        }
        
        /**
         * A null message turns the output into a warning naming the stage the snap stopped at.
         */
        private void print(String msg, boolean info)
        {
            StringBuffer sb = new StringBuffer("Snap ").append(actionString());
            if(null != _timeLogger)
            {
                sb.append(" for '").append(_timeLogger.type2String(true)).append("'");
            }
            if(null == msg)
            {
                sb.append(" dying in unexpected status: ")
                  .append(statusString());
            }
            else
            {
                sb.append(msg);
            }
            logOut(sb, info);
        }
        
        @Override
        protected void finalize() throws Throwable
        {
            // A start must have resolved its node and other actions must have recorded a time or
            // run their print or clear; otherwise a warning is printed when the snap is collected.
            // An end with no start time therefore warns twice.
            if( ((Action_Start == _action) && (_status < Status_Logged)) ||
                ((Action_Start != _action) && (_status < Status_Timed)) )
            {
                print(null, false);
            }
            super.finalize();
        }
        
        long _snapTime;
        int _action;
        int _status;
        TimeStatistics _timeLogger;
        boolean _printOut;
    }
    
    /**
     * Takes snaps oldest first. A queued Reference is unwrapped; anything that is then not a Snap,
     * including a cleared reference, is logged as an error and dropped before the next entry is
     * tried. Returns null when the queue is empty.
     */
    private static Snap fetchSnap()
    {
        synchronized(Fifo)
        {
            while(!Fifo.isEmpty())
            {
                Object rv = Fifo.remove(0);
                if(rv instanceof Reference)
                {
                    rv = ((Reference) rv).get();
                }
                
                if(rv instanceof Snap)
                {
                    return (Snap) rv;
                }
                logOut(new StringBuffer("Fetch an unknown object: ").append(rv), false);
            }
            return null;
        }
    }
    
    /**
     * While disabled nothing is queued. The first call starts the single log thread and later
     * calls wake it. As a daemon at the lowest priority, the thread never keeps the JVM alive, so
     * snaps still queued at exit are not applied.
     */
    private static void cacheSnap(Snap toCache)
    {
        if(!Enabled)
        {
            return;
        }
        
        synchronized(Fifo)
        {
            if(null != toCache)
            {
                Fifo.add(toCache);
            }
            
            if(!Running)
            {
                // mark as running before the thread starts so only one log thread is created
                Running = true;
                LogThread = new Thread(LogRunnable);
                LogThread.setDaemon(true);
                LogThread.setPriority(Thread.MIN_PRIORITY);
                LogThread.start();
            }
            else
            {
                Fifo.notify();    
            }
        }
    }
    
    /**
     * Indents by two spaces per level and pads the name column to NameLength. Padding in two-space
     * units can overshoot by one, so it is cut back: level 1 with "Func run" gives 10 characters,
     * is padded to 56 and cut to 55. A longer line is kept whole and pushes the figures right.
     */
    private static String getIndentString(String line, int level)
    {
        StringBuffer to = new StringBuffer();
        while(level-- > 0)
        {
            to.append(Prefix);
        }
        to.append(line);
        
        if(to.length() < NameLength)
        {
            while(to.length() < NameLength)
            {
                to.append(Prefix);
            }
            to.setLength(NameLength);
        }
        return to.toString();
    }
    
    /**
     * Uses this class's log4j logger only when an appender is attached to it directly; otherwise
     * info goes to standard output and errors to standard error.
     */
    private static void logOut(StringBuffer sb, boolean info)
    {
        if (Lg.getAllAppenders().hasMoreElements())
        {
            if (info)
            {
                Lg.info(sb.toString());
            }
            else
            {
                Lg.error(sb.toString());
            }
        }
        else
        {
            if (info)
            {
                System.out.println(sb.toString());
            }
            else
            {
                System.err.println(sb.toString());
            }
        }
    }
    
    private static final org.apache.log4j.Logger Lg = org.apache.log4j.Logger.getLogger(TimeStatistics.class);
    /**
     * Starts from the system property TimeLogger.Enabled, which is on only when it equals "true"
     * ignoring case.
     */
    private static volatile boolean Enabled = Boolean.getBoolean("TimeLogger.Enabled");
    private static final List Fifo = new ArrayList();
    private static volatile boolean Running = false;
    private static final Map TopLoggers = new Hashtable();
    private static Thread LogThread = null;
    /**
     * Applies snaps one at a time in queue order and waits on the queue when it is empty.
     * Exceptions from a snap or from wait are swallowed, so one failure does not stop the thread.
     */
    private static final Runnable LogRunnable = new Runnable()
    {
        public void run()
        {
            Running = true;
            while(Running)
            {
                try
                {
                    Snap s = fetchSnap();
                    if(null != s)
                    {
                        s.log();
                    }
                    else
                    {
                        synchronized(Fifo)
                        {
                            Fifo.wait();
                        }
                    }
                }
                catch(Exception e)
                {
                }
            }
            Fifo.clear();
        }
    };

    /**
     * Node kinds, used only to label report rows.
     */
    private static final int Type_Class = 0;
    private static final int Type_Func = 1;
    private static final int Type_Step = 2;
    
    private static final int Action_Start    = 0;
    private static final int Action_Step     = 1;
    private static final int Action_End      = 2;
    private static final int Action_Print    = 3;
    private static final int Action_Clear    = 4;
    
    /**
     * Stages in the order a snap passes them; finalize compares them by value, so the ordering of
     * these numbers matters.
     */
    private static final int Status_Created = 0;
    private static final int Status_Cached  = 1;
    private static final int Status_Logging = 2;
    private static final int Status_Logged  = 3;
    private static final int Status_Timed   = 4;
    
    /**
     * Width of the name column in reports.
     */
    private static final int NameLength = 1 * 55;
    private static final String Prefix = "  ";
    private static final String NewLine = "\n";

}
