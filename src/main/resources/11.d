story_monk.png
师父：悟空，这桃子可不许偷吃。
story_hero.png
悟空：嘿嘿，俺只是看看。
