package com.weldenia.ghinwa2016;
