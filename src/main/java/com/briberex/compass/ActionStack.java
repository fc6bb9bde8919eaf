/*
 * Stack that executes each Action on push and undoes it on pop. Popping an empty stack returns
 * null instead of throwing, and a null is stored without being run.
 */
package com.briberex.compass;

import java.util.Stack;

public class ActionStack extends Stack<Action>
{
    @Override
    public synchronized Action pop()
    {

        Action a = null;
        if (size() != 0)
        {
            a = super.pop();
            if (a != null)
                a.undo();
        }

        return a;
    }

    @Override
    public Action push(Action action)
    {
        if (action != null)
            action.execute();
        return super.push(action);
    }
}
