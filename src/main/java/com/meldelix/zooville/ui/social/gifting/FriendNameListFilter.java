package com.meldelix.zooville.ui.social.gifting;

import com.meldelix.mobileville.social.VilleSocialNeighbor;

import java.util.ArrayList;

// Simple, efficient, naive filter of strings.
public class FriendNameListFilter implements FriendListFilter
{
    // Cache of filtered list
    private ArrayList<VilleSocialNeighbor> _cachedList;

    // Minimum required length of string before first search.
    // If the value is 3, when the string is empty it searches.
    // When the user types fewer than 3 characters it does nothing.
    // When the string is at least 3 characters long it searches.
    private static final int MINIMUM_SEARCH_CHARS = 3;
    /**
     * Can be changed with setMinimumSearchCharacters; a value of 0 or 1 makes every non-empty
     * string search.
     */
    private int _minimumCharacters = MINIMUM_SEARCH_CHARS;
    private String _searchString;
    private boolean _ignoreCase;
    
    public FriendNameListFilter(String searchString, boolean ignoreCase)
    {
        if (ignoreCase)
        {
            _ignoreCase = true;
        }
        if (searchString == null)
        {
            _searchString = "";
        }
        else
        {
            _searchString = searchString;
        }
    }

    /**
     * Returns true only when the search string was stored and the list should be filtered again.
     * It is accepted when the current string is empty, or when the new one is non-null, differs
     * from the current one, and is either empty or at least _minimumCharacters long. With a
     * minimum of 3, going from "lio" to "li" is rejected and the old string stays.
     */
    public boolean setSearchString(String updatedString)
    {
        boolean searchString = true;
        if (_searchString == null || _searchString.length()<=0 || (
                !(updatedString == null ||
                (updatedString.length() < _minimumCharacters && 
                updatedString.length() > 0) || 
                _searchString.equals(updatedString))))
        {
            _searchString = updatedString;
        }
        else
        {
            searchString = false;
        }
        
        return searchString;
    }
    
    public void setIgnoreCase(boolean ignoreCase)
    {
        _ignoreCase = ignoreCase;
    }

    public void setMinimumSearchCharacters(int minimumCharacters)
    {
        _minimumCharacters = minimumCharacters;
    }
    
    /**
     * With an empty search string it returns a fresh copy of the input. Otherwise it returns the
     * same cached list on every call, so the caller's reference is overwritten by the next filter.
     * Names must not be null.
     */
    public ArrayList<VilleSocialNeighbor> filterList(ArrayList<VilleSocialNeighbor> vilSocNeighArray)
    {
        if(_searchString == null || _searchString.length() == 0)
        {
            return new ArrayList<VilleSocialNeighbor>(vilSocNeighArray);
        }
        else
        {
            int listCount = vilSocNeighArray.size();

            if (_cachedList == null)
            {
                _cachedList = new ArrayList<VilleSocialNeighbor>(listCount);
            }
            else
            {
                // Clear out cached vector and make sure we have enough room to store it.
                _cachedList.removeAll(_cachedList);
                _cachedList.ensureCapacity(listCount);
            }

            boolean doesContainSearchString;
            for (int i = 0; i < listCount; i++)
            {
                VilleSocialNeighbor neighbor = vilSocNeighArray.get(i);
                String neighborsName = neighbor.getZooName();
                if(_ignoreCase)
                {
                    // Just convert everything to lower case and do the search!
                    doesContainSearchString = neighborsName.toLowerCase().contains(_searchString.toLowerCase());
                }
                else
                {
                    doesContainSearchString = neighborsName.contains(_searchString);
                }

                if(doesContainSearchString)
                {
                    // Matches keep the input order.
                    _cachedList.add(neighbor);
                }
            }

            // This object cares about the cached list, doesn't actually care about the input list.
            return _cachedList;
        }
    }
}
