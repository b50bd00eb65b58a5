package com.albevex.mwwm.homepage.adapter

import com.albevex.mwwm.homepage.bean.BookItemBean

/**
 * The recommend grid's books, shown as BookAdapter shows them.
 */
class RecommendBookAdapter(books: List<BookItemBean>, onItemClick: (BookItemBean) -> Unit) :
    BookAdapter(books, onItemClick)
